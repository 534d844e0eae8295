/*
 * Draws a page bitmap and, during a drag, covers the part right of the finger with a light grey
 * flap and a fading shadow at its left edge. foldX carries the drag position from touch handling
 * to drawing, with -1 meaning no drag. On release the view resets it and redraws; if the release
 * was in the left half, it tells its OnCurlListener. A static helper logs a page's chapter index
 * and text.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.pelverix.core.PageInfo;

/**
 * Page-curl surface: shows a page picture and, while a finger drags from the right edge, folds
 * the page back to the finger with a shadow along the fold. Releasing past the middle counts as
 * a page turn.
 */
public class CurlView extends View {

    public interface OnCurlListener {
        void onPageCurled();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap page;
    /**
     * -1 marks no drag in progress; onDraw then shows only the bitmap.
     */
    private float foldX = -1;
    private OnCurlListener listener;

    public CurlView(Context context) {
        this(context, null);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Logs the text of a page, for tracing paging. */
    public static void logPageInfoText(Object tag, PageInfo pageInfo) {
        if (pageInfo == null) {
            LogUtil.d(tag, "page=null");
            return;
        }
        String text = pageInfo.getContent();
        // Chapter index -1 stands for a page with no chapter; null text is logged as empty.
        LogUtil.d(tag, "page chapter=" + (pageInfo.getChapterInfo() == null ? -1 : pageInfo.getChapterInfo().getIndex())
                + ", text=" + (text == null ? "" : text));
    }

    public void setPageBitmap(Bitmap bitmap) {
        this.page = bitmap;
        invalidate();
    }

    public void setOnCurlListener(OnCurlListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                foldX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // E.g. on a 1080-px-wide view, a release at 400 turns the page and one at 600 does
                // not. A release with no recorded drag (foldX -1) never turns.
                boolean turned = foldX >= 0 && foldX < getWidth() / 2f;
                foldX = -1;
                invalidate();
                if (turned && listener != null) listener.onPageCurled();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page != null) canvas.drawBitmap(page, 0, 0, paint);
        if (foldX < 0) return;
        int w = getWidth(), h = getHeight();
        // Clamped because the finger can move outside the view; e.g. x -20 becomes 0.
        float fold = Math.max(0, Math.min(w, foldX));
        Paint back = new Paint();
        back.setColor(0xffeeeeee);
        canvas.drawRect(fold, 0, w, h, back);
        Paint shade = new Paint();
        // The shadow narrows near the right edge: width 1080 and fold 1060 give a 20-px shadow
        // instead of 40.
        float sw = Math.min(40, w - fold);
        shade.setShader(new LinearGradient(fold, 0, fold + sw, 0, 0x66000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(fold, 0, fold + sw, h, shade);
    }
}
