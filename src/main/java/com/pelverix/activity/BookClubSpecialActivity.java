/*
 * Shows either one book's comments or a forum board's posts as plain text rows, depending on which
 * createIntent overload built the intent. The book-club overload sets "book_club" and the board
 * overload sets "title". When onCreate finds a bookClub, that choice picks the comment list in
 * loadItems, hides the issue button and chooses the empty-list text. loadItems runs on every
 * onResume and fetches in a BaseTask. It refills the rows list in place, so the ArrayAdapter bound
 * to that same list picks up the change on notifyDataSetChanged.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.OrderType;
import com.pelverix.model.BookClub;

import java.util.ArrayList;
import java.util.List;

import api.BookCommunityApi;
import roboguice.inject.InjectView;

/**
 * 书友圈：一本书的书评，或者论坛版块（如“书荒互助区”）的帖子
 */
public class BookClubSpecialActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_book_club_list)
    ListView listView;

    @InjectView(R.id.act_book_club_issue)
    TextView issueButton;

    private BookClub bookClub;
    private String boardTitle;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context, BookClub bookClub) {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        intent.putExtra("book_club", bookClub);
        return intent;
    }

    public static Intent createIntent(Context context, String boardTitle) {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        intent.putExtra("title", boardTitle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_special;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        BookClub club = (BookClub) getIntent().getSerializableExtra("book_club");
        // Title comes from the book, then from the board title, and falls back to 书友圈 when both
        // are null.
        String title = club != null ? club.getBookTitle() : getIntent().getStringExtra("title");
        return new ActionBarMenu(title == null ? "书友圈" : title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookClub = (BookClub) getIntent().getSerializableExtra("book_club");
        boardTitle = getIntent().getStringExtra("title");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        // Only the help board takes new posts (BookClubIssuedSeekBookActivity).
        issueButton.setVisibility(bookClub == null ? View.VISIBLE : View.GONE);
        issueButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a post just issued shows up.
        loadItems();
    }

    private void loadItems() {
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                BookCommunityApi api = new BookCommunityApi();
                if (bookClub != null) {
                    // In book mode the comments are fetched by the book's id; otherwise the
                    // board's posts are fetched with OrderType.New.
                    return api.getCommentList(bookClub.getBookId(), 0, 1);
                }
                return api.getBookPosts(OrderType.New, 1);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // Clearing first means each reload replaces the rows rather than appending to
                // them.
                rows.clear();
                rows.addAll(RowText.texts(RowText.rows(result)));
                if (rows.isEmpty()) {
                    // An empty result shows one placeholder row, worded for the current mode.
                    rows.add(bookClub != null ? "暂无书评" : "暂无帖子");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure the rows from the last successful load stay on screen and only a
                // toast appears.
                ToastUtil.show(BookClubSpecialActivity.this, "加载失败，请稍后重试");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v == issueButton) {
            // When the user comes back from posting, onResume reloads the list.
            startActivity(BookClubIssuedSeekBookActivity.newIntent(this));
        }
    }
}
