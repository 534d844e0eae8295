package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookItemState;
import com.pelverix.holder.UserBookListHolder;
import com.pelverix.model.Book;

/**
 * Book rows with cover, rating, title, author and description (UserBookListHolder). In "all"
 * mode the list shows every book of a category, otherwise one tag's books.
 */
public class BookListAdapter3 extends BaseListAdapter<Book, BookItemState> {

    private boolean isAll = false;

    public BookListAdapter3(Context context) {
        super(context);
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public boolean isAll() {
        return isAll;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected BaseViewHolder<Book, BookItemState> createHolder(ViewGroup parent) {
        // The holder reads only the book; the row state is not used by it.
        BaseViewHolder holder = new UserBookListHolder(LayoutInflater.from(context).inflate(R.layout.item_uc_list_book, parent, false), context);
        return (BaseViewHolder<Book, BookItemState>) holder;
    }
}
