// Stand-in for the maker's SDK: sizes image views in pixels.
package com.core.sdk.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageUtil
{
    /** Book covers are 3:4 (width:height). */
    public static void setBookCoverParamsByPX(ImageView view, int width)
    {
        setLayoutParamsByPX(view, width, Math.round(width * 4f / 3f));
    }

    public static void setLayoutParamsByPX(ImageView view, int width, int height)
    {
        if (view == null)
            return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null)
        {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        else
        {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
