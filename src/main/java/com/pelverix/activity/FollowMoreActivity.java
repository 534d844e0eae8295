/*
 * Lists the books the user follows and opens a book's club page on tap. LoadBookListTask fetches
 * the book list, and each book becomes a BookClub row only if it is not imported, has no temporary
 * import path, and has a file path that is non-empty and not a .txt, .epub or .pdf. Once the rows
 * are in, loadCommentCounts asks BookCommunityApi for the comment counts of all listed IDs in one
 * call and copies each count onto the matching rows. The adapter is released in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookClubAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookGroup;
import com.pelverix.model.User;
import com.pelverix.task.LoadBookListTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.util.List;

import api.BookCommunityApi;
import roboguice.inject.InjectView;

/**
 * 更多关注
 *
 */
public class FollowMoreActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_follow_more_list)
    ListView followList;

    private BookClubAdapter followAdapter;

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的关注");
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, FollowMoreActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_follow_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followAdapter = new BookClubAdapter(FollowMoreActivity.this);
        followList.setAdapter(followAdapter);
        followList.setOnItemClickListener(this);
        loadFollowedBooks();
    }

    /**
     * 加载关注的书籍
     */
    private void loadFollowedBooks() {
        new LoadBookListTask(this,new BookGroup(-1,"") ,false, null, false) {

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);

                // With no books the list stays empty and no count request is made.
                if (books == null || books.size() == 0) {
                    return;
                }

                // 默认关注书籍
                BookClub model;
                for (int i = 0; i < books.size(); i++) {
                    Book book = books.get(i);

                    // Imported books and books with a pending import path are left out.
                    if(book.isImportedBook()|| StringUtil.isNotEmpty(book.getTmpImportFilePath())){
                        continue;
                    }

                    // The path is lowercased before the extension tests, so an uppercase extension
                    // is filtered too.
                    String path = StringUtil.toLowerCase(PathUtil.getBookFilePath(book));

                    // An empty path also skips the book.
                    if(
                            path.isEmpty() || path.endsWith(".txt") || path.endsWith(".epub") || path.endsWith(".pdf")
                            ){
                        continue;
                    }
                    model = new BookClub();
                    model.setBookId(book.getBookID());
                    model.setBookTitle(book.getBookTitle());
                    model.setBookCoverURL(book.getBookCoverURL());
                    followAdapter.appendItem(model, null);
                }

                followAdapter.notifyDataSetChanged();
                // Counts are requested only after the rows exist, since loadCommentCounts reads
                // the IDs from the adapter.
                loadCommentCounts();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.execute();
    }

    /**
     * 每本书的评论数(Comment/CommentCountList)
     */
    private void loadCommentCounts() {
        // The live item list is captured so the counts are later written onto these same rows.
        final List<AdapterItem<BookClub, Object>> items = followAdapter.getItems();
        if (items.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (AdapterItem<BookClub, Object> item : items) {
            // Joins the IDs with commas and no trailing comma; for example, IDs 12, 7 and 30
            // become "12,7,30".
            ids.append(ids.length() == 0 ? "" : ",").append(item.getData().getBookId());
        }
        final String bookIds = ids.toString();
        // Without a user, an empty user ID is sent.
        final User user = UserManager.getUser();
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return new BookCommunityApi().getCommentCountList(user == null ? "" : user.getUserID(), bookIds);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // Rows are matched by book ID. Every row with that ID gets the count, and rows
                // with no returned entry keep their current value.
                for (BookClub counted : (List<BookClub>) result) {
                    for (AdapterItem<BookClub, Object> item : items) {
                        if (item.getData().getBookId().equals(counted.getBookId())) {
                            item.getData().setCommentCount(counted.getCommentCount());
                        }
                    }
                }
                followAdapter.notifyDataSetChanged();
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 去除前面的头部
        position = position - followList.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        Object data = followAdapter.getItemAt(position).getData();
        // Only BookClub data opens the club page.
        if (data instanceof BookClub) {
            startActivity(BookClubSpecialActivity.createIntent(this, ((BookClub) data)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (followAdapter != null) {
            followAdapter.release();
        }
    }
}
