/*
 * Binds reading preferences into RowHolder rows: the name as the title, and a tick on the right
 * only when the HobbyItemState says it is selected.
 */
package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.holder.HobbyItemState;
import com.pelverix.model.BookHobby;

/**
 * Reading preferences to choose from; the chosen one is ticked.
 */
public class HobbyChoiceAdapter extends BaseListAdapter<BookHobby, HobbyItemState> {

    public HobbyChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<BookHobby, HobbyItemState> row, BookHobby data, HobbyItemState state, int position) {
        row.title.setText(data.getName());
        // A null state counts as not chosen.
        RowHolder.show(row.right, state != null && state.isSelected() ? "✓" : null);
    }
}
