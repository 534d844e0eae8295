package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Preview of the quoted text on the share card: the text split into paragraphs, one TextView each,
 * on a coloured ground, with an optional line under each paragraph.
 */
public class SharePreTextView extends LinearLayout {

    private final int viewWidth;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawLines = false;

    /**
     * @param width     width in px the text is laid out for
     * @param text      quoted text; each line break starts a paragraph
     * @param textColor colour of the text
     * @param lineColor colour of the ground and lines until set otherwise
     */
    public SharePreTextView(Context context, int width, String text, int textColor, int lineColor) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        this.viewWidth = Math.max(1, width);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        String[] parts = (text == null ? "" : text).split("\n");
        for (String part : parts) {
            if (part.trim().length() == 0) continue;
            TextView tv = new TextView(context);
            tv.setText(part.trim());
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setLineSpacing(0, 1.3f);
            addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Sets the ground colour and the text colour of every paragraph. */
    public void setBgColor(int bgColor, int textColor) {
        setBackgroundColor(bgColor);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) ((TextView) child).setTextColor(textColor);
        }
    }

    /** Draws a line of this colour under each paragraph. */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        drawLines = true;
        invalidate();
    }

    public void setPaddingBySelf(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    /** Height in px of all paragraphs plus padding when laid out at the given width. */
    public int getAllChildViewHeight() {
        int inner = Math.max(1, viewWidth - getPaddingLeft() - getPaddingRight());
        int total = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            total += child.getMeasuredHeight();
        }
        return total;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!drawLines) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float y = child.getBottom() - linePaint.getStrokeWidth();
            canvas.drawLine(child.getLeft(), y, child.getRight(), y, linePaint);
        }
    }
}
