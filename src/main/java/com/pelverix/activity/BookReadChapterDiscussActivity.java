package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;

import java.util.ArrayList;
import java.util.List;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 章节评论：列出本章评论，可以发表评论
 */
public class BookReadChapterDiscussActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_chapter_discuss_list)
    ListView listView;

    @InjectView(R.id.act_chapter_discuss_edit)
    EditText contentEdit;

    @InjectView(R.id.act_chapter_discuss_send)
    TextView sendButton;

    private String chapterId;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context, String chapterId, String chapterName,
                                      String bookId, String bookTitle, String bookCover) {
        Intent intent = new Intent(context, BookReadChapterDiscussActivity.class);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", chapterName);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_title", bookTitle);
        intent.putExtra("book_cover", bookCover);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_chapter_discuss;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String name = getIntent().getStringExtra("chapter_name");
        return new ActionBarMenu(name == null ? "章节评论" : name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chapterId = getIntent().getStringExtra("chapter_id");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        sendButton.setOnClickListener(this);
        loadDiscuss();
    }

    private void loadDiscuss() {
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return UserApi.getInstance().getChapterDiscuss(chapterId, 1, 20);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                rows.clear();
                rows.addAll(RowText.texts(RowText.rows(result)));
                if (rows.isEmpty()) {
                    rows.add("暂无评论，快来抢沙发");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(BookReadChapterDiscussActivity.this, "评论加载失败");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v != sendButton)
            return;
        final String content = contentEdit.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtil.show(this, "请输入评论内容");
            return;
        }
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return UserApi.getInstance().createDiscuss(chapterId, content);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                if (Boolean.TRUE.equals(result)) {
                    contentEdit.setText("");
                    ToastUtil.show(BookReadChapterDiscussActivity.this, "发表成功");
                    loadDiscuss();
                } else {
                    ToastUtil.show(BookReadChapterDiscussActivity.this, "发表失败");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(BookReadChapterDiscussActivity.this, "发表失败");
            }
        }.start();
    }
}
