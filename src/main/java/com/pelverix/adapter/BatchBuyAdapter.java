/*
 * Fills plain rows for the batch-buy options: the title is centered, a selected state swaps the
 * text and background colours, and a marked state puts "推荐" in the right slot.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.Gravity;

import com.pelverix.holder.HobbyItemState;
import com.pelverix.model.BatchBuyItem;

/**
 * Options of the batch-buy grid ("后10章", …); the selected one is highlighted, a marked one
 * carries a "推荐" label.
 */
public class BatchBuyAdapter extends BaseListAdapter<BatchBuyItem, HobbyItemState> {

    public BatchBuyAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<BatchBuyItem, HobbyItemState> row, BatchBuyItem data, HobbyItemState state, int position) {
        row.title.setGravity(Gravity.CENTER);
        row.title.setText(data.getTitle());
        // A null state counts as neither selected nor marked.
        boolean selected = state != null && state.isSelected();
        row.title.setTextColor(selected ? 0xffffffff : 0xff353c46);
        row.getRootView().setBackgroundColor(selected ? 0xff529bff : 0xffeeeeee);
        // Passes null instead of a label when the option is not marked.
        RowHolder.show(row.right, state != null && state.isMarked() ? "推荐" : null);
    }
}
