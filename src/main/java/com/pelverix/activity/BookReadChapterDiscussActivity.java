/*
 * Shows a chapter's comments in a plain list and lets the user post, reply to or praise them.
 * onCreate reads the chapter id and calls loadDiscuss, which fills the parallel rows and ids lists
 * from the first page of 20 comments. Tapping a row loads that comment's replies into a dialog
 * whose buttons call send with the comment's id. send picks create, reply or praise from which of
 * its two arguments are null, and after a true result it reloads the list.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.ChapterCommentCountTask;

import java.util.ArrayList;
import java.util.List;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 章节评论：列出本章评论，可以发表评论；点一条评论看它的回复，可以回复或点赞
 */
public class BookReadChapterDiscussActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_chapter_discuss_list)
    ListView listView;

    @InjectView(R.id.act_chapter_discuss_edit)
    EditText contentEdit;

    @InjectView(R.id.act_chapter_discuss_send)
    TextView sendButton;

    /**
     * Read from the "chapter_id" extra in onCreate; every load and every new comment here is keyed
     * by it.
     */
    private String chapterId;
    /**
     * Display text of each row, while ids holds the comment id at the same index. When there are
     * no comments, rows gets one placeholder line and ids stays empty, so rows can be one entry
     * longer than ids.
     */
    private final List<String> rows = new ArrayList<String>();
    private final List<String> ids = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /**
     * This activity reads only chapter_id and chapter_name; the book id, title and cover are put
     * in the intent as well.
     */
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
        // The title falls back to a fixed label when no chapter name was passed.
        return new ActionBarMenu(name == null ? "章节评论" : name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chapterId = getIntent().getStringExtra("chapter_id");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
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
                // Both lists are cleared together so that row i and id i keep describing the same
                // comment.
                rows.clear();
                ids.clear();
                for (JsonObject row : RowText.rows(result)) {
                    // Each row joins the comment text with its praise and reply counts, e.g. the
                    // text followed by "  赞3 回复1".
                    rows.add(RowText.text(row) + "  赞" + RowText.get(row, "praiseCount") + " 回复" + RowText.get(row, "replyCount"));
                    ids.add(RowText.get(row, "id"));
                }
                // The placeholder gets no matching id, which the size check in onItemClick relies
                // on.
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
        if (v == sendButton)
            send(null, contentEdit.getText().toString().trim());
    }

    /** 一条评论的回复；"回复"用输入框的内容回复它，"赞"为它点赞 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Skips the placeholder row: with no comments, rows has one entry and ids none, so
        // position 0 equals ids.size() and the tap is ignored.
        if (position >= ids.size())
            return;
        final String discussId = ids.get(position);
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return UserApi.getInstance().getChapterDiscussReply(discussId, 1, 20);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // The replies are shown as one message with one reply text per line, and the
                // dialog title reuses the tapped row's text.
                List<String> replies = RowText.texts(RowText.rows(result));
                new AlertDialog.Builder(BookReadChapterDiscussActivity.this)
                        .setTitle(rows.get(position))
                        .setMessage(replies.isEmpty() ? "暂无回复" : TextUtils.join("\n", replies))
                        .setPositiveButton("回复", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Replying uses whatever is in the input box when the button is
                                // pressed; an empty box stops in send with a prompt.
                                send(discussId, contentEdit.getText().toString().trim());
                            }
                        })
                        .setNeutralButton("赞", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                send(discussId, null);
                            }
                        })
                        .show();
            }
        }.start();
    }

    /** discussId 为空时发表评论；content 为空时为评论点赞；都有时回复评论 */
    private void send(final String discussId, final String content) {
        // Only a non-null blank content is rejected, since null means a praise and passes. Content
        // arrives trimmed, so spaces alone count as empty.
        if (content != null && content.length() == 0) {
            ToastUtil.show(this, "请输入评论内容");
            return;
        }
        // Chosen before the task starts so that onSuccess and onException show the same message.
        final String failed = content == null ? "点赞失败" : "发表失败";
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                if (discussId == null)
                    return UserApi.getInstance().createDiscuss(chapterId, content);
                if (content == null)
                    return UserApi.getInstance().praiseDiscuss(discussId);
                return UserApi.getInstance().createDiscussReply(discussId, null, content);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // Only a Boolean true counts as success; false, null or any other result shows the
                // failure message.
                if (Boolean.TRUE.equals(result)) {
                    // The input is cleared only after text was sent, so a praise keeps any draft
                    // in the box.
                    if (content != null)
                        contentEdit.setText("");
                    // Only a new top-level comment calls forget for the chapter's comment count;
                    // replies and praises do not.
                    if (discussId == null)
                        ChapterCommentCountTask.forget(chapterId);
                    ToastUtil.show(BookReadChapterDiscussActivity.this, content == null ? "点赞成功" : "发表成功");
                    loadDiscuss();
                } else {
                    ToastUtil.show(BookReadChapterDiscussActivity.this, failed);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(BookReadChapterDiscussActivity.this, failed);
            }
        }.start();
    }
}
