/*
 * Shows a local book in an upload list together with its upload state: a selection check, a
 * progress bar, an error tip, or a too-large message. The book and a BookUploadHolder state both
 * come from the item. bindState turns the state flags into view visibility, and loadCover picks
 * the cover by the coverMode given at construction. Bind runs both methods but refresh runs only
 * bindState, so progress updates do not reload the cover.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

public class UploadBookHolder extends BaseViewHolder<Book,BookUploadHolder> {

    private final String logTag= UploadBookHolder.class.getSimpleName();

    ImageView coverImage;

    TextView titleText;

    TextView authorText;

    ImageView checkImage;

    ProgressBar progressBar;

    TextView   errorTipsText;

    TextView   maxMsgText;

    TextView   dividerView;

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private int coverMode=0;//封面模式：0 表示使用服务器封面，否则按书籍类型显示默认封面

    public UploadBookHolder(View itemView, Context context,int coverMode) {
        super(itemView, context);
        this.coverMode=coverMode;
    }

    @Override
    protected void onInitViews(View convertView) {
        coverImage= find(R.id.item_user_upload_list_iv);
        titleText=find(R.id.item_user_upload_list_title);
        authorText=find(R.id.item_user_upload_list_author);
        checkImage=find(R.id.item_user_upload_list_check_img);
        progressBar=find(R.id.item_user_upload_list_progressBar);
        errorTipsText=find(R.id.item_user_upload_list_err_tips);
        maxMsgText=find(R.id.item_user_upload_list_file_max_msg);
        dividerView=find(R.id.item_user_upload_list_divider);
    }

    @Override
    protected void onBindItem() {
        bindState();
        loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindState();
    }

    @Override
    protected void onDestroy() {
        this.onRecycleItem();
        this.coverImage=null;
        this.titleText=null;
    }

    private void bindState(){
        Book bookInfo = getItem().getData();
        if(bookInfo!=null){

            // The state is used without a null check, so every item bound with book data also
            // needs its BookUploadHolder state.
            BookUploadHolder state=getItem().getState();
            // A hidden divider is painted white rather than removed, which keeps the row height.
            // The visible case is not written here.
            if(!state.isShowDivider()){
                dividerView.setBackgroundColor(Color.WHITE);
            }

            String bookName = bookInfo.getBookTitle();
            // Only the text after the last dot is dropped, for example "a.b.txt" shows as "a.b". A
            // name without a dot is kept as it is.
            if(StringUtil.isNotEmpty(bookName)&& bookName.contains(".")){
                bookName=bookName.substring(0,bookName.lastIndexOf("."));
            }
            titleText.setText(bookName);
            // A null or blank author shows as 作者:匿名.
            String authorName = (bookInfo.getBookAuthor() != null && bookInfo
                    .getBookAuthor().trim().length() > 0) ? "作者:"
                    + bookInfo.getBookAuthor() : "作者:匿名";
            authorText.setText(authorName);
            // A book that cannot be uploaded shows only the limit message, and the check, progress
            // and error views are hidden.
            if(!state.isUploadable()){
                progressBar.setVisibility(View.GONE);
                checkImage.setVisibility(View.GONE);
                errorTipsText.setVisibility(View.GONE);
                maxMsgText.setVisibility(View.VISIBLE);
            }else{
                maxMsgText.setVisibility(View.GONE);
                // These defaults are overwritten below, where each flag bit decides its own view.
                // For example, flags holding FLAG_CHECK and FLAG_ERROR but not FLAG_PROGRESS show
                // the check and the error tip and hide the progress bar.
                checkImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                errorTipsText.setVisibility(View.VISIBLE);
                if ((state.getFlags() & BookUploadHolder.FLAG_CHECK) == BookUploadHolder.FLAG_CHECK) {
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    checkImage.setVisibility(View.GONE);
                }
                if ((state.getFlags() & BookUploadHolder.FLAG_PROGRESS) == BookUploadHolder.FLAG_PROGRESS) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                if ((state.getFlags() & BookUploadHolder.FLAG_ERROR) == BookUploadHolder.FLAG_ERROR) {
                    errorTipsText.setVisibility(View.VISIBLE);
                } else {
                    errorTipsText.setVisibility(View.GONE);
                }

                // The checked state only changes the icon, so it matters only while FLAG_CHECK
                // keeps the icon visible.
                if (state.isChecked()) {
                    checkImage.setImageResource(R.drawable.cb_checked);
                } else {
                    checkImage.setImageResource(R.drawable.cb_normal);
                }

                // Progress is written even when the bar is hidden, so the bar is current as soon
                // as FLAG_PROGRESS is set.
                int uploadProgress = state.getProgress();
                progressBar.setProgress(uploadProgress);
            }
        }
    }

    /**
     * 加载图片
     */
    private void loadCover() {
        Book book=getItem().getData();
        if(book!=null){
            // In server mode the default cover is set first, so a recycled row loses the previous
            // book's cover even when this book has no URL. If the generic URL fails, url stays
            // null and is still passed to ImageLoader.
            if (coverMode==0) {
                coverImage.setImageResource(R.drawable.ic_book_default);
                if (book.getBookCoverURL() == null || book.getBookCoverURL().trim().length() == 0) {
                    return;
                }
                String url = null;
                try {
                    url = book.getGenericBookCoverURL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoader.loadCover(url, book, coverImage);
            } else {
                // PDF and PDFV2 share one default cover, EPUB and TXT each have their own, and
                // UNKNOW uses the generic default. Any other type falls back to loading its
                // generic cover URL.
                Book.BookType bookType = book.getBookType();
                if ((bookType == Book.BookType.PDF) || (bookType == Book.BookType.PDFV2)) {
                    coverImage.setImageResource(R.drawable.cover_default_pdf);
                } else if (bookType == Book.BookType.EPUB) {
                    coverImage.setImageResource(R.drawable.cover_default_epub);
                } else if (bookType == Book.BookType.TXT) {
                    coverImage.setImageResource(R.drawable.cover_default_txt);
                } else if (bookType == Book.BookType.UNKNOW) {
                    coverImage.setImageResource(R.drawable.ic_book_default);
                } else {
                    try {
                        ImageLoader.loadCover(book.getGenericBookCoverURL(), book, coverImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
