/*
 * Shows a hot-list book entry as three texts: the title, author and description of a BookItem.
 * Only a full bind writes them. onRefreshView is empty, so a state change on the item does not
 * redraw the row.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;

public class HotBookItemHolder extends BaseViewHolder<BookItem,Void> {

    TextView titleText;

    TextView authorText;

    TextView descText;

    public HotBookItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View convertView) {
        this.titleText=find(R.id.item_book_hot_style_2_layout_2_title);
        this.authorText=find(R.id.item_book_hot_style_2_layout_2_author);
        this.descText=find(R.id.item_book_hot_style_2_layout_2_desc);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindData();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }

    /**
     * The data is used without a null check, so an item with no BookItem makes this bind throw.
     */
    private void bindData(){
        BookItem info=getItem().getData();
        titleText.setText(info.getTitle());
        authorText.setText(info.getAuthor());
        descText.setText(info.getDesc());
    }
}
