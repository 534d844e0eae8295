/*
 * Draws a card heading with a title, right-side text and a small tag block, all tinted with the
 * model's text color. bindData sets the texts, gives the tag block a rounded drawable filled and
 * outlined in that color, and tints the right-side label and icon the same way.
 */
package com.pelverix.holder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.HotModelByCardTitle;

public class HotHolder3 extends HotHolderBase<HotModelByCardTitle> {

    TextView title;

    TextView rightText;

    View  tagView;

    TextView rightLabel;

    ImageView rightIcon;

    @Override
    public void initViews(View itemView) {
        title = (TextView) itemView.findViewById(R.id.item_hot_3_title_tv);
        rightText = (TextView) itemView.findViewById(R.id.item_hot_3_tv_right_text);
        tagView= itemView.findViewById(R.id.item_hot_3_tmp_1);
        rightLabel= (TextView) itemView.findViewById(R.id.item_hot_3_tv_right_text);
        rightIcon= (ImageView) itemView.findViewById(R.id.item_hot_3_tv_right_iv);
    }

    @Override
    public void bindData() {
        HotModelByCardTitle data = getData();
        // Expects bound data; a null model throws.
        title.setText(data.getTitle());
        rightText.setText(data.getRightText());
        // GradientDrawable takes the corner radius and stroke width here in pixels, not dp.
        GradientDrawable drawable=new GradientDrawable();
        drawable.setCornerRadius(5f);
        drawable.setStroke(1,data.getTextColor());
        drawable.setColor(data.getTextColor());
        title.setTextColor(data.getTextColor());
        tagView.setBackgroundDrawable(drawable);
        rightLabel.setTextColor(data.getTextColor());
        rightIcon.setColorFilter(data.getTextColor());
    }

    @Override
    public void bindCovers() {

    }
}
