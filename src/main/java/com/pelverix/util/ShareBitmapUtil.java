/*
 * Draws a ScrollView onto a new bitmap with a white background, sized to the view's width and the
 * summed heights of its children.
 */
package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

/**
 * 把 ScrollView 的全部内容画成一张图。
 */
public class ShareBitmapUtil {

    public static Bitmap capture(ScrollView scrollView) {
        // createBitmap rejects a zero size, so both dimensions are at least 1.
        int width = Math.max(1, scrollView.getWidth());
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        height = Math.max(1, height);
        // ARGB_8888 takes four bytes per pixel, so tall content means a large allocation.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }
}
