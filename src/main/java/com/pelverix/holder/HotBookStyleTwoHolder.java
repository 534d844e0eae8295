/*
 * A variant of the hot-list row that binds a Book instead of a BookItem and shows only its title
 * and description. It uses the same view IDs as HotBookItemHolder, minus the author. As there,
 * only onBindItem writes the texts, and a refresh does nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;

public class HotBookStyleTwoHolder extends BaseViewHolder<Book,Void> {

    TextView titleText;

    TextView descText;

    public HotBookStyleTwoHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View convertView) {
        this.titleText=find(R.id.item_book_hot_style_2_layout_2_title);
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

    private void bindData(){
        // There is no null check, so the item must carry a Book.
        Book info=getItem().getData();
        titleText.setText(info.getBookTitle());
        descText.setText(info.getBookDesc());
    }
}
