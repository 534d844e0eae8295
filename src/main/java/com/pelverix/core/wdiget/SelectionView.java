/*
 * Keeps the selected rows' rectangles and one action-bar rectangle derived from them. setSelection
 * fills both and shows or hides the view, and onDraw paints them. onTouchEvent turns a release on
 * the bar into an action index through actionAt and hands it to the listener, while a release off
 * the bar clears the selection. The bar's place and size are worked out once per setSelection
 * call, from the view width at that moment.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of the reader for selected text: paints the selected rows and, above them, a bar of
 * actions (copy, note, underline, translate, share, delete mark). A tap on an action reports its index to the listener.
 */
public class SelectionView extends View {

    public interface OnActionListener {
        /** index in {@link SelectionView#ACTIONS}. */
        void onAction(int index);
    }

    public static final String[] ACTIONS = {"复制", "笔记", "划线", "翻译", "分享", "删除"};

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * addAll stores the caller's RectF objects themselves, not copies, so later changes to them
     * show on the next draw.
     */
    private final List<RectF> rects = new ArrayList<RectF>();
    /**
     * Empty whenever nothing is selected; actionAt and onDraw test this before using it.
     */
    private final RectF bar = new RectF();
    private OnActionListener listener;

    public SelectionView(Context context) {
        this(context, null);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0x55529bff);
        barPaint.setColor(0xee353c46);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** Shows the selection over the given rectangles (view coordinates). */
    public void setSelection(List<RectF> selected) {
        rects.clear();
        if (selected != null) rects.addAll(selected);
        bar.setEmpty();
        if (!rects.isEmpty()) {
            float d = getResources().getDisplayMetrics().density;
            // The bar is 40dp high and at most 280dp wide, and 320dp is used as the width while
            // the view is unmeasured. At density 2 on a wide view this gives 560 by 80 px.
            float h = 40 * d, w = Math.min(getWidth() > 0 ? getWidth() : 320 * d, 280 * d);
            RectF first = rects.get(0);
            // The bar goes 8dp above the first row. If that would start above the view, it goes
            // 8dp below the last row instead: with first.top 50 at density 2, 50 - 80 - 16 is
            // negative, so it moves below.
            float top = first.top - h - 8 * d;
            if (top < 0) top = rects.get(rects.size() - 1).bottom + 8 * d;
            // The bar starts at the first row's left, clamped so it neither passes the right edge
            // nor goes left of 0. With width 1080, w 560 and first.left 700, left becomes 520.
            float left = Math.max(0, Math.min(first.left, (getWidth() > 0 ? getWidth() : w) - w));
            bar.set(left, top, left + w, top + h);
        }
        // Hidden while empty, so an empty selection takes no space and gets no touches.
        setVisibility(rects.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    public boolean hasSelection() {
        return !rects.isEmpty();
    }

    public void clear() {
        setSelection(null);
    }

    /** Action index under the point, or -1. */
    public int actionAt(float x, float y) {
        if (bar.isEmpty() || !bar.contains(x, y)) return -1;
        // Equal cells, one per action: with a bar width of 560, x 200 px past bar.left gives 200 *
        // 6 / 560 = 2.14, so index 2. The clamp keeps the truncated result inside the array.
        int index = (int) ((x - bar.left) * ACTIONS.length / bar.width());
        return Math.max(0, Math.min(ACTIONS.length - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no selection, touches pass to views beneath; otherwise every event is consumed, so
        // the reader below sees none of them.
        if (rects.isEmpty()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = actionAt(event.getX(), event.getY());
            if (index >= 0 && listener != null) {
                listener.onAction(index);
            } else if (index < 0) {
                clear();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (RectF r : rects) canvas.drawRect(r, fill);
        if (bar.isEmpty()) return;
        canvas.drawRoundRect(bar, 8, 8, barPaint);
        float cell = bar.width() / ACTIONS.length;
        // ascent is negative, so this baseline puts the middle of the text's ascent-descent span
        // on the bar's vertical centre.
        float baseline = bar.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < ACTIONS.length; i++) {
            // Text is centred in each cell because the constructor set CENTER alignment, so x is
            // the cell's midpoint.
            canvas.drawText(ACTIONS[i], bar.left + cell * i + cell / 2, baseline, textPaint);
        }
    }
}
