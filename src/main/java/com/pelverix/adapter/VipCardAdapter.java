package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.model.Book;
import com.pelverix.model.VipCard;

import java.util.List;

/**
 * Cards of the VIP zone: the card's title and the titles of its books.
 */
public class VipCardAdapter extends BaseRecyclerAdapter<VipCard, Object> {

    public VipCardAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<VipCard, Object> row, VipCard data, Object state, int position) {
        row.title.setText(data.getTitle() != null ? data.getTitle() : data.getName());
        StringBuilder sb = new StringBuilder();
        List<Book> books = data.getBooks();
        if (books != null) {
            for (Book b : books) {
                if (sb.length() > 0) sb.append("、");
                sb.append("《").append(b.getBookTitle()).append("》");
            }
        }
        RowHolder.show(row.subtitle, sb.toString());
    }
}
