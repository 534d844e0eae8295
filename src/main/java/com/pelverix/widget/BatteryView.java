/*
 * Draws a battery icon whose outline, cap and fill are all sized from the view's width and height.
 * The fill is drawn in proportion to a power value kept within 0..100. setPower clamps the value
 * and redraws the view.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small battery icon of the reading screen: an outline, a cap and a fill for the power level.
 */
public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int power = 100;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff919191);
    }

    /** Power in percent, clamped to 0..100. */
    public void setPower(int power) {
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    public int getPower() {
        return power;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The default size is 22 by 11 dp, so at density 2 the view asks for 44 by 22 px unless
        // the parent's measure spec sets something else.
        setMeasuredDimension(resolveSize((int) (22 * d), widthMeasureSpec), resolveSize((int) (11 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The stroke is a tenth of the height but at least 1 px. At 44 by 22 px the stroke is 2.2
        // and the cap is 4.4 wide on the right, leaving a 39.6 px body.
        float stroke = Math.max(1f, h / 10f);
        float capW = w / 10f;
        float bodyW = w - capW;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, bodyW - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bodyW, h / 4f, w, h * 3 / 4f, paint);
        // The fill is inset 1.5 strokes from each side. With the numbers above inner is 33 px, so
        // a power of 50 fills from 3.3 to 19.8.
        float inner = bodyW - 2 * stroke * 1.5f;
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + inner * power / 100f, h - stroke * 1.5f, paint);
    }
}
