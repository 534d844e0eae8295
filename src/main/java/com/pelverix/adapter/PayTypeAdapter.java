/*
 * Binds payment methods into RowHolder rows: an icon, the name, and a tick on the right for the
 * selected one.
 */
package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.holder.HobbyItemState;
import com.pelverix.model.PayType;

/**
 * Ways to pay: icon and name; the chosen one is ticked.
 */
public class PayTypeAdapter extends BaseListAdapter<PayType, HobbyItemState> {

    public PayTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<PayType, HobbyItemState> row, PayType data, HobbyItemState state, int position) {
        // An icon resource of 0 hides the icon.
        row.setIcon(data.getIconRes());
        row.title.setText(data.getName());
        RowHolder.show(row.right, state != null && state.isSelected() ? "✓" : null);
    }
}
