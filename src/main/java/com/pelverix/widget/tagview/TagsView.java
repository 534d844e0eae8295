/*
 * Flow layout of tag chips. addTagViews builds one TextView per name, styles it by the current
 * style model and wires it to report its index to the listener. onMeasure and onLayout walk the
 * children with the same wrapping rule: each tag goes after the previous one plus a gap, and a new
 * row starts when the next tag would pass the right padding edge. The 8 dp gap also sets chip
 * padding and corner radius.
 */
package com.pelverix.widget.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags laid out left to right, wrapping into rows; reports a click on a tag with its position.
 */
public class TagsView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(View tagView, int position);
    }

    private OnTagClickListener listener;
    private int styleModel = 0;
    /**
     * 8 dp in px; spacing between tags and rows, and the unit for chip padding and rounding.
     */
    private final int gap;

    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /** 0: grey outlined tags; 1: coloured filled tags. Applies to tags added afterwards. */
    public void setTagStyleModel(int model) {
        this.styleModel = model;
    }

    /** Replaces the tags with one view per name. */
    public void addTagViews(List<String> names) {
        removeAllViews();
        if (names == null) return;
        for (int i = 0; i < names.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(names.get(i));
            tag.setGravity(Gravity.CENTER);
            // Horizontal padding is 1.5 gaps and vertical half a gap; at a gap of 16 px that is 24
            // px and 8 px.
            tag.setPadding(gap * 3 / 2, gap / 2, gap * 3 / 2, gap / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(gap * 2);
            if (styleModel == 1) {
                bg.setColor(0xffe8f1ff);
                tag.setTextColor(0xff529bff);
            } else {
                bg.setColor(0xffffffff);
                // Any model other than 1 takes this outlined branch.
                bg.setStroke(1, 0xffcccccc);
                tag.setTextColor(0xff353c46);
            }
            tag.setBackground(bg);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after the tags were built
                    // still receives clicks.
                    if (listener != null) listener.onTagClick(v, position);
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every tag stays on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, usedWidth = 0;
        int right = maxWidth - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Tags are measured at their natural size and never clipped to the row width.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Wraps only when the row already holds a tag, so a tag wider than the row gets a row
            // of its own; with right edge 300, gap 10 and widths 120, 120, 100, tags go at x 0 and
            // 130, and the third (260 + 100 > 300) starts row two.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            // x now includes the gap after this tag, so usedWidth also counts one gap past the end
            // of the widest row.
            x += child.getMeasuredWidth() + gap;
            usedWidth = Math.max(usedWidth, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Repeats the wrapping rule of onMeasure against the final width, using the sizes the children
     * got in that pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
