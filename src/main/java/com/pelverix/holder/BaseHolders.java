package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;

/**
 * Base row holders of the list adapters, on top of the SDK's {@link BaseViewHolder}.
 */
public class BaseHolders {

    private BaseHolders() {
    }

    /**
     * A row that knows its position; a tap on the row tells the item's state listener
     * (AdapterItem.notifyStateChanged with the row view and position).
     */
    public static class ClickableItemHolder extends BaseViewHolder<Object, Object> {

        protected int position = -1;

        public ClickableItemHolder(View itemView, Context context) {
            super(itemView, context);
            if (itemView != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem() != null) getItem().notifyStateChanged(v, position);
                    }
                });
            }
        }

        @Override
        public void bindItem(AdapterItem<Object, Object> item, int groupPosition, int position) {
            this.position = position;
            super.bindItem(item, groupPosition, position);
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * A row showing a book; the data is the book object of the list (a Book or a list item).
     */
    public static class BookItemBaseHolder extends BaseViewHolder<Object, Object> {

        public BookItemBaseHolder(View itemView, Context context) {
            super(itemView, context);
        }

        /** Same as find: the view with this id in the row, cast to the wanted type. */
        public <T extends View> T findView(int id) {
            return find(id);
        }
    }
}
