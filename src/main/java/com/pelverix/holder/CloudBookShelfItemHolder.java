/*
 * Shows one book from the user's cloud shelf: title, author, reading progress, a download control
 * and the cover. A full bind fills the text and loads the cover, while a refresh redoes only the
 * text and download state, so the cover is loaded once per bind. The download state comes from the
 * static downloadTaskMap on UserCloudBookShelfActivity, which all rows share. A tap on the
 * download icon is passed back to the item through notifyStateChanged, unless a poll task for that
 * book already exists.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.task.TaskService;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.model.Book;
import com.pelverix.model.UserCloudBookShelfItem;
import com.pelverix.util.ImageLoader;

public class CloudBookShelfItemHolder extends BaseViewHolder<UserCloudBookShelfItem,Void> implements View.OnClickListener {

    private final String logTag= CloudBookShelfItemHolder.class.getSimpleName();

    ImageView coverImage;

    TextView titleText;

    TextView authorText;

    TextView descText;

    ImageView downloadImage;
    TextView  downloadText;

    public CloudBookShelfItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View convertView) {
        coverImage= find(R.id.item_user_cloud_bf_list_iv);
        titleText=find(R.id.item_user_cloud_bf_list_title);
        authorText=find(R.id.item_user_cloud_bf_list_author);
        descText=find(R.id.item_user_cloud_bf_list_desc);
        downloadImage=find(R.id.item_user_cloud_bf_list_download);
        downloadImage.setOnClickListener(this);
        downloadText=find(R.id.item_user_cloud_bf_list_download_tv);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindInfo();
        loadCover();
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onRefreshView() {
        bindInfo();
    }

    @Override
    protected void onDestroy() {
        // After this the cover, title and description views are cleared, so the holder must not be
        // bound again.
        this.onRecycleItem();
        this.coverImage=null;
        this.titleText=null;
        this.descText=null;
    }

    private void bindInfo(){
        UserCloudBookShelfItem data=getItem().getData();
        if(data!=null){
            Book book=data.getBook();
            if(book!=null){
                titleText.setText(book.getBookTitle());
                // A missing or blank author gives an empty line rather than the 作者: prefix on its
                // own.
                String authorName = (book.getBookAuthor() != null && book.getBookAuthor().trim().length() > 0)
                        ? "作者:" + book.getBookAuthor() : "";
                authorText.setText(authorName);

                // A book with an entry in the activity's download map shows the text in place of
                // the icon. The word label below always follows the icon's visibility.
                if(UserCloudBookShelfActivity.downloadTaskMap.containsKey(book.getBookID())){
                    this.downloadImage.setVisibility(View.GONE);
                    downloadText.setVisibility(View.VISIBLE);
                }else{
                    this.downloadImage.setVisibility(View.VISIBLE);
                    downloadText.setVisibility(View.GONE);
                }
                find(R.id.item_user_cloud_bf_list_download_word).setVisibility(downloadImage.getVisibility());

                // Two decimals are shown, for example 42.5 becomes "42.50", and the doubled %% in
                // the template prints a literal percent sign.
                String percent = String.format("%.2f", data.getTotalPercent());
                String lastReadTime = data.getLastReadTime();
                try{
                    descText.setVisibility(View.VISIBLE);
                    // Only the part of the last-read time before its first space is shown. A null
                    // time, or one with no space, throws here, and the catch then hides the whole
                    // progress line.
                    lastReadTime = lastReadTime.substring(0, lastReadTime.indexOf(" "));
                    descText.setText(String.format("进度：\t%s%%(%s)", percent, lastReadTime));
                }catch (Exception e){
                    descText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 加载图片
     */
    private void loadCover() {
        UserCloudBookShelfItem data=getItem().getData();
        if(data!=null){
            Book book=data.getBook();
            // The default cover is set first, so a reused view drops the previous book's cover
            // even when there is no book or no URL to load.
            coverImage.setImageResource(R.drawable.ic_book_default);
            if (book == null || book.getBookCoverURL() == null || book.getBookCoverURL().trim().length() == 0) {
                return;
            }
            String url = null;
            try {
                url = book.getGenericBookCoverURL();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageLoader.loadCover(url, book, coverImage);
        }
    }

    @Override
    public void onClick(View v) {
        // Short-circuiting means the book ID is read only when the download icon was tapped. That
        // tap is dropped while TaskService already has a poll task for the book.
        if (v != downloadImage || !TaskService.isExistsFromPollTaskMap(getItem().getData().getBook().getBookID())) {
            getItem().notifyStateChanged(v, posIndex);
        }
    }
}
