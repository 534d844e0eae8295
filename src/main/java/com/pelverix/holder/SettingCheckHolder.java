/*
 * Shows a setting as a title with a check icon, both from a SettingCheckItem. A checked item shows
 * the icon and tints its title with a highlight that depends on the theme. Refresh rebinds
 * everything.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import recycler.ClickableItemHolder;
import skin.GlobalViewManager;
import com.pelverix.R;
import com.pelverix.model.SettingCheckItem;

public class SettingCheckHolder extends ClickableItemHolder {

    private TextView titleText;
    private ImageView checkIcon;

    public SettingCheckHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        titleText = (TextView) findView(R.id.item_read_setting_title);
        checkIcon = (ImageView) findView(R.id.item_read_setting_right_check);
    }

    @Override
    protected void bindData() {
        SettingCheckItem item = (SettingCheckItem) getItem().getData();
        titleText.setText(item.getItemTitle());
        // Reset before the check branch so that a recycled row that was checked loses the tint
        // when it is bound to an unchecked item.
        titleText.setTextColor(getContext().getResources().getColor(R.color.col_353C46));

        if (item.isCheck()) {
            checkIcon.setVisibility(View.VISIBLE);
            // The theme name "night" picks the darker highlight; any other theme picks the lighter
            // one.
            if (GlobalViewManager.getInstance().getCurrentTheme().equals("night")) {
                titleText.setTextColor(getContext().getResources().getColor(R.color.col_2f4a74));
            } else {
                titleText.setTextColor(getContext().getResources().getColor(R.color.col_529bff));
            }
        } else {
            checkIcon.setVisibility(View.GONE);
        }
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
