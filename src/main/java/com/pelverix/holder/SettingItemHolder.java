/*
 * Shows a plain setting row whose only content is the title of a SettingItem; refresh rebinds the
 * title. The item's data must be a non-null SettingItem, because bindData casts it and reads its
 * title.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import recycler.ClickableItemHolder;
import com.pelverix.R;
import com.pelverix.model.SettingItem;

public class SettingItemHolder extends ClickableItemHolder {

    private TextView titleText;

    public SettingItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        titleText = (TextView) findView(R.id.item_setting_title);
    }

    @Override
    protected void bindData() {
        SettingItem item = (SettingItem) getItem().getData();
        titleText.setText(item.getItemTitle());
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        bindData();
    }

    @Override
    protected void destroy() {

    }

}
