/*
 * Shows a book's cover, title, author and description, with buttons to read it, open its reward
 * board, or list the author's other books. It starts either with a whole Book in "book" or with
 * only "book_id" and "title". In the second case onCreate fetches /Book/BookDetail in a BaseTask.
 * On a null result or any exception it falls back to a bare online Book made from the id and
 * title, so reading can still start. showBook stores the book in the field that onClick reads. All
 * the static builders lead into the two createIntent overloads.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.BookReqType;
import com.pelverix.model.Book;
import com.pelverix.task.TaskApi;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 书籍详情：封面、书名、作者、简介，和“开始阅读”按钮
 */
public class BookDetailsActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_book_details_cover)
    ImageView coverView;

    @InjectView(R.id.act_book_details_title)
    TextView titleView;

    @InjectView(R.id.act_book_details_author)
    TextView authorView;

    @InjectView(R.id.act_book_details_desc)
    TextView descView;

    @InjectView(R.id.act_book_details_read)
    TextView readButton;

    @InjectView(R.id.act_book_details_grant)
    TextView grantButton;

    private Book book;

    // ------------------ intent builders used by the callers ------------------

    public static Intent createIntent(Context context, Book book, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("from", from);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-Activity context such as the application needs
            // FLAG_ACTIVITY_NEW_TASK, because that context has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createIntent(Context context, String bookId, String title, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * This builder and getLaunchIntent give the same intent as createIntent with a Book.
     */
    public static Intent buildBookIntent(Context context, Book book, String from) {
        return createIntent(context, book, from);
    }

    public static Intent getLaunchIntent(Context context, Book book, String from) {
        return createIntent(context, book, from);
    }

    /**
     * This builder and newIntent give the same intent as createIntent with an id and title.
     */
    public static Intent buildBookIdIntent(Context context, String bookId, String title, String from) {
        return createIntent(context, bookId, title, from);
    }

    public static Intent newIntent(Context context, String bookId, String title, String from) {
        return createIntent(context, bookId, title, from);
    }

    public static Intent buildViewIntent(Context context, Object bookId, Object title, String from) {
        // Turns loose id and title objects into strings; a null title becomes "" so the title view
        // shows nothing.
        return createIntent(context, String.valueOf(bookId), title == null ? "" : String.valueOf(title), from);
    }

    public static void start(Book book, FragmentActivity activity) {
        // Does nothing for a null activity or book; "from" is the calling activity's simple class
        // name.
        if (activity != null && book != null) {
            activity.startActivity(createIntent(activity, book, activity.getClass().getSimpleName()));
        }
    }

    /**
     * 整本购买成功后记录购买事件
     */
    public static void onBookBought(Context context, String userId, String bookId, float bookScore, int price) {
        // Every value is sent as a string, so a score of 8.5f becomes "8.5" and a price of 100
        // becomes "100".
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("bookId", bookId);
        map.put("score", String.valueOf(bookScore));
        map.put("price", String.valueOf(price));
        EventTracker.onEvent(context, "Book_Buy", map);
    }

    // --------------------------------------------------------------------------

    @Override
    protected int getContentView() {
        return R.layout.act_book_details;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书籍详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are set before the book is known; onClick checks for a null book.
        readButton.setOnClickListener(this);
        grantButton.setOnClickListener(this);
        authorView.setOnClickListener(this);
        book = (Book) getIntent().getSerializableExtra("book");
        if (book != null) {
            // A Book passed in is shown directly, with no fetch.
            showBook(book);
            return;
        }
        final String bookId = getIntent().getStringExtra("book_id");
        titleView.setText(getIntent().getStringExtra("title"));
        if (StringUtil.isEmpty(bookId)) {
            // With no id there is nothing to load: the intent's title stays shown and reading is
            // disabled.
            readButton.setEnabled(false);
            return;
        }
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return TaskApi.get().fetch("/Book/BookDetail", TaskApi.params("bookId", bookId), Book.class);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // A null result also falls back to the bare online book.
                showBook(result != null ? (Book) result : onlineBook(bookId));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Details unavailable: the book can still be opened by id.
                showBook(onlineBook(bookId));
            }
        }.start();
    }

    /**
     * An online book known by id and title only.
     */
    private Book onlineBook(String bookId) {
        Book online = new Book();
        online.setBookID(bookId);
        online.setBookTitle(getIntent().getStringExtra("title"));
        // Marked FROM_ONLINE so the reader treats it as an online book known only by id.
        online.setBookFrom(Book.FROM_ONLINE);
        return online;
    }

    private void showBook(Book book) {
        this.book = book;
        titleView.setText(book.getBookTitle());
        // An empty author shows nothing rather than a bare "作者:" label.
        authorView.setText(StringUtil.isEmpty(book.getBookAuthor()) ? "" : "作者:" + book.getBookAuthor());
        descView.setText(book.getBookDesc());
        // The check is on getBookCoverURL, but the loader is given getGenericBookCoverURL.
        if (StringUtil.isNotEmpty(book.getBookCoverURL())) {
            ImageLoader.loadImage(book.getGenericBookCoverURL(), book, coverView);
        }
        // Enabled here because the empty-id path disables it, and this is the only place that
        // enables it again.
        readButton.setEnabled(true);
        // an uploaded book has its reward board (打赏榜)
        grantButton.setVisibility(StringUtil.isNotEmpty(book.getUploaderId()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each branch needs a book, so taps before the details arrive do nothing.
        if (v == readButton && book != null) {
            startActivity(BookReadingActivityNew.createIntent(this, book));
        } else if (v == grantButton && book != null) {
            startActivity(GrantedUploadBookPersonActivity.createIntent(this, book));
        } else if (v == authorView && book != null && StringUtil.isNotEmpty(book.getBookAuthor())) {
            // 作者的其它书
            startActivity(NewBookListActivity.bookDetailIntent(this, BookReqType.Hot.getValue(), book.getBookAuthor(),
                    book.getBookAuthor() + "的作品"));
        }
    }
}
