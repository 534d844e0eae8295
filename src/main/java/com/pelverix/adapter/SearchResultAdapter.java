/*
 * Shows full-text search hits in RowHolder rows. bindRow colours every occurrence of the keyword
 * in the hit text and shows the chapter number, counting from one, as the subtitle.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.pelverix.util.ReglexUtil;

/**
 * Hits of the full-text search in a book: the text around the hit with the keyword coloured, and
 * the chapter number.
 */
public class SearchResultAdapter extends BaseListAdapter<ReglexUtil.SearchResult, Object> {

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder<ReglexUtil.SearchResult, Object> row, ReglexUtil.SearchResult data, Object state, int position) {
        // Null text becomes "", so the loop below finds nothing.
        String text = data.getText() == null ? "" : data.getText();
        SpannableString span = new SpannableString(text);
        String key = data.getKeyword();
        if (key != null && key.length() > 0) {
            // The match is exact and case-sensitive. Each search starts after the previous match,
            // so "abab" with key "ab" colours 0–2 and 2–4, and "aaa" with key "aa" colours only
            // 0–2.
            int at = text.indexOf(key);
            while (at >= 0) {
                span.setSpan(new ForegroundColorSpan(0xffff5a3c), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                at = text.indexOf(key, at + key.length());
            }
        }
        row.title.setText(span);
        // Chapter indexes start at 0, so index 0 shows "第1章".
        RowHolder.show(row.subtitle, "第" + (data.getChapterIndex() + 1) + "章");
    }
}
