/*
 * Shows a row of tag entries, each an icon with a title, taken from the item view's children.
 * initViews collects the icon and title of every child, tags each child with its index and makes
 * this holder its click handler. bindData fills them from the bound tag list, and a tap looks the
 * index up again and forwards the view, index and item to the TagClickListener. stop clears the
 * listener.
 */
package com.pelverix.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.model.HotModelByTag;
import com.pelverix.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HotHolder10 extends HotHolderBase<List<HotModelByTag>> implements View.OnClickListener {

    List<TextView> titleViews;
    List<ImageView> iconViews;
    private TagClickListener listener;

    @Override
    public void initViews(View itemView) {
        // Layout rule: every child is a ViewGroup whose first child is an ImageView and second a
        // TextView, otherwise the casts fail.
        ViewGroup linearLayout = (ViewGroup) itemView;
        int count = linearLayout.getChildCount();
        if (iconViews == null) {
            iconViews = new ArrayList<>();
            titleViews = new ArrayList<>();
        }
        // The lists are made once but each call appends, so calling initViews again on this holder
        // adds a second set.
        for (int i = 0; i < count; i++) {
            ViewGroup tagView = (ViewGroup) linearLayout.getChildAt(i);
            ImageView icon = (ImageView) tagView.getChildAt(0);
            TextView title = (TextView) tagView.getChildAt(1);
            iconViews.add(icon);
            titleViews.add(title);
            tagView.setOnClickListener(this);
            // The index is stored as a string and parsed back in onClick.
            tagView.setTag(i + "");
        }
    }

    @Override
    public void onClick(View v) {
        int index = Integer.parseInt(v.getTag().toString());
        List<HotModelByTag> data = getData();
        // Taps on entries with no matching data item, or with no data bound, do nothing.
        if (data != null && index < data.size()) {
            HotModelByTag item = data.get(index);
            if (this.listener != null) {
                this.listener.onTagClick(v, index, item);
            }
        }
    }

    @Override
    public void bindData() {
        List<HotModelByTag> tags = getData();
        // Expects bound data; a null list throws here.
        for (int i = 0; i < tags.size(); i++) {
            // Tags past the number of child views are dropped. An empty icon URL shows no icon.
            if (i < iconViews.size()) {
                HotModelByTag item = tags.get(i);
                if (StringUtil.isNotEmpty(item.getIconUrl())) {
                    ImageLoader.loadImage(item.getIconUrl(), item, iconViews.get(i));
                } else {
                    iconViews.get(i).setImageDrawable(null);
                }
                titleViews.get(i).setText(item.getTitle());
            }
        }
    }

    @Override
    public void bindCovers() {

    }

    @Override
    public void stop() {
        super.stop();
        // After stop, taps still resolve their item but are not forwarded.
        this.listener = null;
    }

    public void setListener(TagClickListener listener) {
        this.listener = listener;
    }
}
