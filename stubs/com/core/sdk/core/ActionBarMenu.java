// Stand-in for the maker's SDK: the title and right-hand items of an activity's title bar.
package com.core.sdk.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ActionBarMenu
{
    private String title;
    private final List<ItemView> items = new ArrayList<ItemView>();

    public ActionBarMenu(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<ItemView> getItems()
    {
        return items;
    }

    public void setItems(List<ItemView> items)
    {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
    }

    /** One clickable item on the right of the title bar, wrapping the view it shows. */
    public static class ItemView extends FrameLayout
    {
        private final View contentView;

        public ItemView(View contentView)
        {
            super(contentView.getContext());
            this.contentView = contentView;
            if (contentView.getParent() instanceof ViewGroup)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            FrameLayout.LayoutParams flp = lp == null
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new FrameLayout.LayoutParams(lp.width, lp.height);
            addView(contentView, flp);
        }

        public View getContentView()
        {
            return contentView;
        }
    }
}
