package com.pelverix.adapter;

import android.content.Context;
import android.view.Gravity;

import com.pelverix.holder.FontThemeHolder;
import com.pelverix.model.FontTheme;

/**
 * Cells of the reader's theme grid: each in its theme's ground and text colour; the theme in use
 * is marked.
 */
public class FontThemeAdapter extends BaseListAdapter<FontTheme, FontThemeHolder> {

    public FontThemeAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<FontTheme, FontThemeHolder> row, FontTheme data, FontThemeHolder state, int position) {
        row.title.setGravity(Gravity.CENTER);
        row.title.setText(data.getName());
        row.title.setTextColor(data.getTextColor());
        if (data.getBgRes() != 0) row.getRootView().setBackgroundResource(data.getBgRes());
        else row.getRootView().setBackgroundColor(data.getBgColor());
        RowHolder.show(row.right, state != null && state.isSelected() ? "✓" : null);
    }
}
