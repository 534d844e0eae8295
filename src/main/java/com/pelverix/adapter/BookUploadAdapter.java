package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookUploadHolder;
import com.pelverix.holder.UploadBookHolder;
import com.pelverix.model.Book;

/**
 * Rows of the upload list (UploadBookHolder). coverMode 0 shows server covers, any other value
 * the default cover of each book type.
 */
public class BookUploadAdapter extends BaseListAdapter<Book, BookUploadHolder> {

    private final int coverMode;

    public BookUploadAdapter(Context context, int coverMode) {
        super(context);
        this.coverMode = coverMode;
    }

    @Override
    protected BaseViewHolder<Book, BookUploadHolder> createHolder(ViewGroup parent) {
        return new UploadBookHolder(LayoutInflater.from(context).inflate(R.layout.item_user_upload_list, parent, false), context, coverMode);
    }
}
