/*
 * Builds the bookshelf grid's cells in code and binds each cell to a Book, a BookGroup or any
 * other object. createHolder gives every cell the same ShelfCell layout, sized from the width
 * passed to the constructor. onBindItem reads the cell's data and its optional ShelfItemState. The
 * state decides whether the edit mark shows and whether it is ticked, while the update badge also
 * depends on BookShelfFragment.hasUpdate for the book.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.ShelfItemState;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.ImageLoader;

import java.util.ArrayList;

import recycler.AdapterItem;

/**
 * Cells of the bookshelf grid: a book (cover and title) or a group (name). In edit mode a cell
 * shows a mark, filled when selected; outside it a book with new chapters shows 更新. Cover
 * width is the given cell width, height 4:3 of it.
 */
public class BookShelfAdapter extends BaseRecyclerAdapter<Object, Object> {

    /**
     * Cover width in pixels for every cell; zero or less makes ShelfCell fall back to 90 dp.
     */
    private final int itemWidth;

    public BookShelfAdapter(Context context, int itemWidth) {
        super(context);
        this.itemWidth = itemWidth;
    }

    /** Adds a book or a group with its cell state (a ShelfItemState). */
    @Override
    public void addItem(Object data, Object state) {
        // Wraps the pair in a recycler.AdapterItem, so getItem and getItems can cast cells back to
        // that type.
        addItem(new AdapterItem(data, state));
    }

    public AdapterItem getItem(int position) {
        return (AdapterItem) getAdapterItem(position);
    }

    /** A copy of the cells. */
    public ArrayList<AdapterItem> getItems() {
        // A new list is built on each call, so callers can change it without changing the
        // adapter's cells.
        ArrayList<AdapterItem> copy = new ArrayList<AdapterItem>();
        for (com.core.sdk.ui.adapter.AdapterItem<Object, Object> item : items()) copy.add((AdapterItem) item);
        return copy;
    }

    @Override
    protected BaseViewHolder<Object, Object> createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: books, groups and anything else share one cell layout.
        return new ShelfCell(context, itemWidth);
    }

    /**
     * Holds direct references to the views it creates, so binding never has to look them up by id.
     */
    static class ShelfCell extends BaseViewHolder<Object, Object> {
        final ImageView cover;
        final TextView title;
        final TextView mark;
        final TextView update;

        ShelfCell(Context context, int width) {
            // Creates the root first and passes it down, because the base constructor needs the
            // root view before the fields can be filled.
            this(context, width, new LinearLayout(context));
        }

        private ShelfCell(Context context, int width, LinearLayout root) {
            super(root, context);
            float d = context.getResources().getDisplayMetrics().density;
            // Sizes are dp multiplied by screen density. With width 0 at density 2.0, w = 180 px,
            // giving a 180 × 240 cover and a 12 px padding.
            int w = width > 0 ? width : (int) (90 * d);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding((int) (6 * d), (int) (6 * d), (int) (6 * d), (int) (6 * d));
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout frame = new FrameLayout(context);
            cover = new ImageView(context);
            cover.setId(R.id.item_book_shelf_iv);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cover height is w * 4 / 3 in integer maths, so w = 90 gives 120 and w = 100 gives
            // 133.
            frame.addView(cover, new FrameLayout.LayoutParams(w, w * 4 / 3));
            mark = new TextView(context);
            mark.setTextColor(0xffffffff);
            mark.setGravity(Gravity.CENTER);
            // The mark is a 22 dp square over the cover's top end corner; the update badge sits
            // over the top start corner, so they never overlap.
            frame.addView(mark, new FrameLayout.LayoutParams((int) (22 * d), (int) (22 * d), Gravity.TOP | Gravity.END));
            update = new TextView(context);
            update.setText("更新");
            update.setTextColor(0xffffffff);
            update.setBackgroundColor(0xffe8554d);
            frame.addView(update, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            root.addView(frame);
            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            title.setTextColor(0xff353c46);
            title.setMaxLines(2);
            // Title width equals the cover width, so text wraps under the cover, up to two lines.
            root.addView(title, new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onBindItem() {
            // Every view is set on every bind, so a reused cell never keeps another item's title,
            // cover, mark or badge.
            Object data = getItem().getData();
            // A state that is not a ShelfItemState counts as null, meaning no edit mode and not
            // selected.
            ShelfItemState state = getItem().getState() instanceof ShelfItemState ? (ShelfItemState) getItem().getState() : null;
            if (data instanceof Book) {
                Book book = (Book) data;
                title.setText(book.getBookTitle());
                // The default cover goes in first, so a reused cell drops the previous book's
                // cover. It stays when the URL is null or blank, and otherwise shows until
                // ImageLoader replaces it.
                cover.setImageResource(R.drawable.ic_book_default);
                String url = book.getBookCoverURL();
                if (url != null && url.trim().length() > 0) ImageLoader.loadCover(url, book, cover);
            } else if (data instanceof BookGroup) {
                title.setText(((BookGroup) data).getGroupName());
                cover.setImageResource(R.drawable.ic_book_default_hor);
            } else {
                title.setText("");
                cover.setImageResource(R.drawable.ic_book_default);
            }
            boolean edit = state != null && state.isEditable();
            mark.setVisibility(edit ? View.VISIBLE : View.GONE);
            // The badge needs three things: edit mode off, the data is a Book, and hasUpdate
            // returns true. In edit mode the mark takes its place.
            update.setVisibility(!edit && data instanceof Book && BookShelfFragment.hasUpdate((Book) data) ? View.VISIBLE : View.GONE);
            // Background and tick both follow isSelected. They are set even while the mark is
            // hidden, so it is correct the moment edit mode turns on.
            mark.setBackgroundResource(state != null && state.isSelected() ? R.drawable.cb_checked : R.drawable.cb_normal);
            mark.setText(state != null && state.isSelected() ? "✓" : "");
        }
    }
}
