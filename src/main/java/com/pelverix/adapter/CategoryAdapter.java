package com.pelverix.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.model.BigCategory;
import com.pelverix.model.SmallCategory;

import java.util.List;

/**
 * Big categories: the name and, below, each of its small categories as a word that opens the
 * small category's books (ClassifyDetailsActivity); VIP ones are labelled.
 */
public class CategoryAdapter extends BaseListAdapter<BigCategory, Object> {

    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<BigCategory, Object> row, BigCategory data, Object state, int position) {
        row.title.setText(data.getName());
        // the row's text column: title, subtitle, then the line of small categories (made anew on each bind)
        ViewGroup texts = (ViewGroup) row.title.getParent();
        while (texts.getChildCount() > 2) {
            texts.removeViewAt(2);
        }
        LinearLayout line = new LinearLayout(context);
        List<SmallCategory> subs = data.getCategorys();
        if (subs != null) {
            for (final SmallCategory sc : subs) {
                TextView word = new TextView(context);
                word.setText(sc.getName());
                word.setTextColor(0xff529bff);
                word.setPadding(0, 8, 32, 8);
                word.setOnClickListener(v -> context.startActivity(ClassifyDetailsActivity.newIntent(context, sc)));
                line.addView(word);
            }
        }
        texts.addView(line);
        RowHolder.show(row.right, data.isVip() ? "VIP" : null);
    }
}
