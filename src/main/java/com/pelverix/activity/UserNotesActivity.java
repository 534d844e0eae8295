/*
 * Lists the user's notes in two modes chosen by the "book_id" extra. Without it, the books with
 * notes from PageInfoPositionRecordDao are listed, and tapping a book restarts this activity for
 * that book. With it, that book's notes go into a NoteDetailAdapter that reports taps back to
 * onStateChanged. A tapped note rewrites the book's read record to the note's position, saves it,
 * and opens the reading screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.BaseListAdapter;
import com.pelverix.adapter.NoteDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.PageInfoPositionRecordDao.TempSampleBook;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.holder.NoteBookHolder;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的笔记：有笔记的书（NoteBookHolder），点开是这本书的笔记（NoteDetailHolder），点笔记在阅读页打开它所在的位置
 */
public class UserNotesActivity extends SupperActivity implements AdapterView.OnItemClickListener,
        OnAdapterItemStateChangeListener<Object, Object> {

    @InjectView(R.id.act_user_notes_list)
    ListView listView;

    @Inject
    PageInfoPositionRecordDao recordDao;

    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao readRecordDao;

    /**
     * Only filled in the book-list mode, the only mode that sets the item click listener that
     * reads it.
     */
    private List<TempSampleBook> books;

    /** bookId 为空时列出有笔记的书，否则列出这本书的笔记 */
    public static Intent createIntent(Context context, String bookId) {
        Intent intent = new Intent(context, UserNotesActivity.class);
        intent.putExtra("book_id", bookId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_notes;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的笔记");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty view is shown when either mode has no rows.
        listView.setEmptyView(findViewById(R.id.act_user_notes_empty));
        String bookId = getIntent().getStringExtra("book_id");
        // A null extra selects the book list; any other value is taken as the book whose notes are
        // shown.
        if (bookId == null) {
            books = recordDao.findNoteBooks();
            BaseListAdapter<TempSampleBook, Void> adapter = new BaseListAdapter<TempSampleBook, Void>(this) {
                @Override
                protected BaseViewHolder<TempSampleBook, Void> createHolder(ViewGroup parent) {
                    return new NoteBookHolder(LayoutInflater.from(context).inflate(R.layout.item_user_notes_list, parent, false), context);
                }
            };
            // The list is built once here and not reloaded when the user comes back from a book's
            // notes.
            for (TempSampleBook b : books) {
                adapter.addItem(b, null);
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } else {
            // This activity is passed as the adapter's listener, so note taps reach
            // onStateChanged.
            listView.setAdapter(new NoteDetailAdapter(this, recordDao.findNotes(bookId), this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens a new copy of this screen in notes mode, above the book list.
        startActivity(createIntent(this, books.get(position).getBookId()));
    }

    /** A note row tapped (its share is handled by the adapter): its book opens where the note is. */
    @Override
    public void onStateChanged(AdapterItem<Object, Object> item, View view, int groupPosition, int position) {
        // In notes mode each adapter item holds a PageInfoPositionRecord, which gives the book and
        // position.
        PageInfoPositionRecord note = (PageInfoPositionRecord) item.getData();
        Book book = bookDao.findBook(note.getBookId());
        // A note whose book is no longer on the shelf cannot be opened.
        if (book == null) {
            ToastUtil.show(this, "书架上没有这本书");
            return;
        }
        ReadRecord record = readRecordDao.getReadRecord(book.getBookID());
        // A book never read before gets a fresh record for its id.
        if (record == null) {
            record = ReadRecord.newInstance(book.getBookID());
        }
        // The chapter index and two page-start indexes of the note replace the saved position; the
        // record's other fields are kept.
        record.setChapterIndex(note.getChapterIndex());
        record.setPageStartShowableIndex(note.getPageStartShowableIndex());
        record.setPageStartIndexOfShowable(note.getPageStartIndexOfShowable());
        // Saved before the reading screen is started, so the stored record already holds the
        // note's position.
        readRecordDao.saveReadRecord(record);
        startActivity(BookReadingActivityNew.createIntent(this, book));
    }
}
