/*
 * Shows a book's chapters, bookmarks or notes under three tabs and returns the tapped entry to the
 * reader as an activity result. onCreate collects the chapter titles once, from the reader's
 * loaded chapter list or else from ChapterInfoCache. It then opens the chapter tab by calling
 * onClick(dirTab). onClick marks one tab selected and sets a fresh adapter each time. onItemClick
 * later checks markTab.isSelected() to decide whether a position means a bookmark or a chapter.
 * Notes use NoteDetailAdapter, which reports a tapped note to onStateChanged.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.NoteDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.ShareTask;
import com.pelverix.task.online.ChapterInfoCache;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 目录：章节、书签、笔记三个列表，点击后回到阅读页跳到该处（ACTION_BOOK_DIR "index"，
 * ACTION_BOOK_MARK 与 ACTION_BOOK_NOTE "data"）
 */
public class BookDirNewActivity extends SupperActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, OnAdapterItemStateChangeListener<Object, Object> {

    @InjectView(R.id.act_book_dir_list)
    ListView listView;

    @InjectView(R.id.act_book_dir_tab_dir)
    TextView dirTab;

    @InjectView(R.id.act_book_dir_tab_mark)
    TextView markTab;

    @InjectView(R.id.act_book_dir_tab_note)
    TextView noteTab;

    @Inject
    PageInfoPositionRecordDao recordDao;

    private Book book;
    /**
     * Chapter titles in chapter order; they also label bookmarks through each bookmark's chapter
     * index.
     */
    private List<String> chapterNames = new ArrayList<String>();
    /**
     * Kept in the same order as the bookmark rows, so a tapped position indexes both.
     */
    private final List<PageInfoPositionRecord> marks = new ArrayList<PageInfoPositionRecord>();

    public static Intent createIntent(Context context, Book book, int chapterIndex) {
        Intent intent = new Intent(context, BookDirNewActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("chapter_index", chapterIndex);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_dir_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("目录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) getIntent().getSerializableExtra("book");
        // The open book's chapters as the reader loaded them; store books also from the chapter cache.
        List<ChapterInfo> chapters = book == null ? null : BookReadingActivityNew.getChapterList(book.getBookID());
        if (chapters != null) {
            for (ChapterInfo info : chapters) {
                chapterNames.add(String.valueOf(info.getTitle()));
            }
        } else {
            // Used only when the reader has no list for this book; if neither source has chapters,
            // the chapter tab shows its placeholder.
            List<OnLineChapterInfo> infos = book == null ? null : ChapterInfoCache.getChapterInfos(book.getBookID());
            if (infos != null) {
                for (OnLineChapterInfo info : infos) {
                    chapterNames.add(String.valueOf(info.getName()));
                }
            }
        }
        dirTab.setOnClickListener(this);
        markTab.setOnClickListener(this);
        noteTab.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Opening the chapter tab here also builds the first list the user sees.
        onClick(dirTab);
        int current = getIntent().getIntExtra("chapter_index", 0);
        // Scrolls only for an index inside the list; 0 is already at the top.
        if (current > 0 && current < chapterNames.size()) {
            listView.setSelection(current);
        }
    }

    /** A tab shows its list: chapters, bookmarks (newest first) or notes. */
    @Override
    public void onClick(View v) {
        for (TextView tab : new TextView[]{dirTab, markTab, noteTab}) {
            tab.setSelected(tab == v);
            // Each tap recolours all three tabs, so exactly one tab shows as selected.
            tab.setTextColor(getResources().getColor(tab == v ? R.color.col_529bff : R.color.col_353C46));
        }
        String bookId = book == null ? null : book.getBookID();
        if (v == dirTab) {
            showTexts(chapterNames, "暂无目录");
        } else if (v == markTab) {
            marks.clear();
            List<String> texts = new ArrayList<String>();
            for (PageInfoPositionRecord r : recordDao.findByBookAndType(bookId, ShareTask.ACTION_BOOKMARK)) {
                // Records with op state 2 are left out of both lists.
                if (r.getOpState() != 2) {
                    // Inserting at 0 in marks and texts together reverses the DAO order and keeps
                    // the two lists aligned.
                    marks.add(0, r);
                    // A chapter index past the known titles gets an empty chapter label instead of
                    // failing.
                    String chapter = r.getChapterIndex() < chapterNames.size() ? chapterNames.get(r.getChapterIndex()) : "";
                    // Each row is the chapter title, a line break, then the marked text cut by
                    // shorten.
                    texts.add(0, chapter + "\n" + shorten(r.getOriginalText()));
                }
            }
            showTexts(texts, "暂无书签");
        } else {
            List<PageInfoPositionRecord> notes = recordDao.findNotes(bookId);
            if (notes.isEmpty()) {
                // No notes goes through showTexts, which puts in the placeholder and disables the
                // list.
                showTexts(notes, "暂无笔记");
            } else {
                // Enabled again because an earlier empty tab may have disabled the list.
                listView.setEnabled(true);
                listView.setAdapter(new NoteDetailAdapter(this, notes, this));
            }
        }
    }

    private void showTexts(List<?> texts, String empty) {
        List<Object> rows = new ArrayList<Object>(texts);
        // An empty list is disabled so its placeholder row is not taken as a chapter or bookmark.
        listView.setEnabled(!rows.isEmpty());
        if (rows.isEmpty()) {
            rows.add(empty);
        }
        listView.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, rows));
    }

    private static String shorten(String s) {
        s = s == null ? "" : s.trim();
        // Example: 50 characters after trimming become the first 40 plus "…"; exactly 40 are kept
        // whole.
        return s.length() <= 40 ? s : s.substring(0, 40) + "…";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data;
        // In the bookmark tab the position indexes marks; otherwise it is taken as a chapter
        // index, since chapter rows follow chapterNames order.
        if (markTab.isSelected()) {
            PageInfoPositionRecord r = marks.get(position);
            // Copies the record's position fields into a Bookmark, which is the type the reader
            // expects under "data".
            Bookmark bookmark = new Bookmark();
            bookmark.setBookId(r.getBookId());
            bookmark.setChapterIndex(r.getChapterIndex());
            bookmark.setPageStartShowableIndex(r.getPageStartShowableIndex());
            bookmark.setPageStartIndexOfShowable(r.getPageStartIndexOfShowable());
            bookmark.setText(r.getOriginalText());
            bookmark.setCreateTime(r.getCreateTime());
            data = new Intent("ACTION_BOOK_MARK");
            data.putExtra("data", bookmark);
        } else {
            data = new Intent("ACTION_BOOK_DIR");
            data.putExtra("index", position);
        }
        // The intent's action tells the reader which kind of result it is getting.
        setResult(RESULT_OK, data);
        finish();
    }

    /** A note row tapped (its share is handled by the adapter): the reader goes to it. */
    @Override
    public void onStateChanged(AdapterItem<Object, Object> item, View view, int groupPosition, int position) {
        Intent data = new Intent("ACTION_BOOK_NOTE");
        // The note record is returned as it is, under the same "data" key the bookmark result
        // uses.
        data.putExtra("data", (PageInfoPositionRecord) item.getData());
        setResult(RESULT_OK, data);
        finish();
    }
}
