package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.model.UserCenterItemLine;

/**
 * Options of a setting (page animation, screen time, speaker): the title, the chosen one ticked.
 */
public class SettingItemAdapter extends BaseListAdapter<UserCenterItemLine, Object> {

    public SettingItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<UserCenterItemLine, Object> row, UserCenterItemLine data, Object state, int position) {
        row.title.setText(data.getTitle());
        RowHolder.show(row.right, data.isSelected() ? "✓" : null);
    }
}
