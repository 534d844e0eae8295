package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.model.BigCategory;
import com.pelverix.model.SmallCategory;

import java.util.List;

/**
 * Big categories: the name and, below, the names of its small categories; VIP ones are labelled.
 */
public class CategoryAdapter extends BaseListAdapter<BigCategory, Object> {

    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<BigCategory, Object> row, BigCategory data, Object state, int position) {
        row.title.setText(data.getName());
        StringBuilder sb = new StringBuilder();
        List<SmallCategory> subs = data.getCategorys();
        if (subs != null) {
            for (SmallCategory sc : subs) {
                if (sb.length() > 0) sb.append(" / ");
                sb.append(sc.getName());
            }
        }
        RowHolder.show(row.subtitle, sb.toString());
        RowHolder.show(row.right, data.isVip() ? "VIP" : null);
    }
}
