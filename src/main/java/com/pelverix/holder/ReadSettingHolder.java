/*
 * Shows one reading setting row as a title and a right-hand text, both taken from a
 * ReadSettingItem, and rebinds fully on refresh. The right text's layout colors are saved at init
 * so the row can return to them after an item has set its own color. A null item leaves the row
 * unchanged.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import recycler.ClickableItemHolder;
import com.pelverix.R;
import com.pelverix.model.ReadSettingItem;

public class ReadSettingHolder extends ClickableItemHolder implements View.OnClickListener {

    private TextView titleText;
    private TextView rightText;
    private ColorStateList defaultRightColors;


    public ReadSettingHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        titleText = (TextView) findView(R.id.item_read_setting_title);
        rightText = (TextView) findView(R.id.item_read_setting_right_tv);
        // Captured before any bind changes the color, so it holds the ColorStateList from the
        // layout.
        defaultRightColors = rightText.getTextColors();
    }

    @Override
    protected void bindData() {
        ReadSettingItem item = (ReadSettingItem) getItem().getData();
        if (item != null) {
            titleText.setText(item.getItemTitle());
            // The title color is reset on every bind, so no earlier styling carries over on a
            // recycled row.
            titleText.setTextColor(getContext().getResources().getColor(R.color.col_353C46));

            String tv = item.getRightTv();
            rightText.setText(tv);

            int color = item.getRightTvColor();
            // A right-text color of 0 gives the row's default color.
            if (color != 0)
                rightText.setTextColor(color);
            else
                rightText.setTextColor(defaultRightColors);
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

    @Override
    public void onClick(View v) {

    }


}
