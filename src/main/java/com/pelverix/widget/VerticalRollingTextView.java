/*
 * Custom view that draws one line of text from a DataSetAdapter and steps to the next item on a
 * fixed timer. run posts rollTask on the view's handler. Each pass advances currentIndex modulo
 * the item count, redraws, and reposts itself until stop clears the running flag and removes the
 * pending task. Detaching from the window calls stop, so the loop ends with the view.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One line of text that rolls up to the next item of its {@link DataSetAdapter} every few seconds.
 */
public class VerticalRollingTextView extends View {

    /**
     * Delay in ms before the first step and between all later steps.
     */
    private static final long ROLL_INTERVAL = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DataSetAdapter<?> adapter;
    private int currentIndex = 0;
    private boolean running = false;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            // Returns without reposting when halted, without an adapter or with no items, which
            // ends the chain of posts.
            if (!running || adapter == null || adapter.getCount() == 0) return;
            // Wraps to the first item: with 3 items the index goes 0, 1, 2, 0.
            currentIndex = (currentIndex + 1) % adapter.getCount();
            invalidate();
            postDelayed(this, ROLL_INTERVAL);
        }
    };

    public VerticalRollingTextView(Context context) {
        this(context, null);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff353c46);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        this.adapter = adapter;
        // A new adapter always starts from its first item, so an old index cannot point past a
        // shorter list.
        currentIndex = 0;
        invalidate();
    }

    /** Starts rolling; does nothing while already rolling. */
    public void run() {
        if (running) return;
        running = true;
        postDelayed(rollTask, ROLL_INTERVAL);
    }

    public void stop() {
        running = false;
        removeCallbacks(rollTask);
    }

    public boolean isRunning() {
        return running;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Text shown now, or "" with no data. */
    public String getCurrentText() {
        return adapter == null ? "" : adapter.getTextAt(currentIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int h = (int) Math.ceil(fm.bottom - fm.top) + getPaddingTop() + getPaddingBottom();
        // Height fits one line of the paint's font plus vertical padding; the width comes from the
        // parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getCurrentText();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the font's full box vertically: the box top sits at half the spare height, and
        // subtracting the negative fm.top moves down to the baseline; height 40, box 20 and top
        // -16 give a baseline of 26.
        float y = (getHeight() - (fm.bottom - fm.top)) / 2 - fm.top;
        canvas.drawText(text, getPaddingLeft(), y, paint);
    }
}
