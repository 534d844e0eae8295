/*
 * Lists one book that has reading notes, showing its cover, title, author, note count and a
 * divider. A bind writes the texts and then loads the cover, while a refresh rewrites only the
 * texts.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao.TempSampleBook;
import com.pelverix.util.ImageLoader;

public class NoteBookHolder extends BaseViewHolder<TempSampleBook,Void> implements View.OnClickListener {

    ImageView coverImage;

    TextView titleText;

    TextView  authorText;

    TextView  numText;

    TextView  dividerText;

    public NoteBookHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindData();
        loadCover();
    }

    @Override
    protected void onInitViews(View convertView) {
        this.coverImage=find(R.id.item_user_notes_list_icon);
        this.titleText=find(R.id.item_user_notes_list_title);
        this.authorText=find(R.id.item_user_notes_list_author);
        this.numText=find(R.id.item_user_notes_list_num);
        this.dividerText=find(R.id.item_user_notes_list_divider);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {

    }

    private void bindData(){
        TempSampleBook book=getItem().getData();
        if(book!=null){
            titleText.setText(book.getTitle());
            authorText.setText(book.getAuthor());
            // The note count gets a 条笔记 suffix, for example 3 becomes "3条笔记".
            numText.setText(String.format("%d条笔记",book.getNoteCount()));
            // A divider that should not show is painted white instead of hidden, so the row keeps
            // its height. The shown case is not written here.
            if(!book.isShowDivider()){
                dividerText.setBackgroundColor(getMyContext().getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    private void loadCover(){
        TempSampleBook book = getItem().getData();
        if(book!=null) {
            String coverImageURL = book.getCoverUrl();
            // An empty cover URL skips loading, so the cover view is not touched. A non-empty URL
            // goes to ImageLoader as given, without BaseApi expansion.
            if (!StringUtil.isEmpty(coverImageURL)) {
                ImageLoader.loadCover(coverImageURL, book, coverImage);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
