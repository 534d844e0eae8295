/*
 * Loads curated book comments once, in onCreate, and shows them as plain text rows. The
 * ArrayAdapter is bound to the rows list itself, so the BaseTask's onSuccess refills that list and
 * calls notifyDataSetChanged instead of building a new adapter. Nothing reloads on resume; a new
 * screen is needed to refresh.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;

import java.util.ArrayList;
import java.util.List;

import api.BookCommunityApi;
import roboguice.inject.InjectView;

/**
 * 精品书评
 */
public class BookCommentBoutiqueActivity extends SupperActivity {

    @InjectView(R.id.act_comment_boutique_list)
    ListView listView;

    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookCommentBoutiqueActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_comment_boutique;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("精品书评");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return new BookCommunityApi().getGoodCommentList(1);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // Cleared before filling so the rows hold only this result.
                rows.clear();
                rows.addAll(RowText.texts(RowText.rows(result)));
                if (rows.isEmpty()) {
                    // An empty result becomes one placeholder row, so the list is never blank
                    // after a success.
                    rows.add("暂无精品书评");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure the list stays as it was, which at creation means empty, and only a
                // toast is shown.
                ToastUtil.show(BookCommentBoutiqueActivity.this, "加载失败，请稍后重试");
            }
        }.start();
    }
}
