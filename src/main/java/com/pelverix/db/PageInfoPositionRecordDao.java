/*
 * Stores the position records made on the reading page as JSON rows, treating book id plus
 * creation time as each record's key for saving and deleting. Lists come back per book, per book
 * and action type, or as notes, where isNote decides which action type and op state values count.
 * findNoteBooks folds the notes into one TempSampleBook per book. Writes are synchronized on the
 * singleton instance; reads are not.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书签、划线和笔记(阅读页上记下的位置)。
 */
@Singleton
public class PageInfoPositionRecordDao {

    /** 有笔记的书：笔记列表中的一行 */
    public static class TempSampleBook {
        private String bookId;
        private String title;
        private String author;
        private String coverUrl;
        private int noteCount;
        /**
         * findNoteBooks turns this off only for the last book it returns.
         */
        private boolean showDivider = true;

        public TempSampleBook(String bookId, String title, String author, String coverUrl) {
            this.bookId = bookId;
            this.title = title;
            this.author = author;
            this.coverUrl = coverUrl;
        }

        public String getBookId() {
            return bookId;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getNoteCount() {
            return noteCount;
        }

        public void setNoteCount(int noteCount) {
            this.noteCount = noteCount;
        }

        public boolean isShowDivider() {
            return showDivider;
        }

        public void setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
        }
    }

    private final DbHelper helper;

    @Inject
    public PageInfoPositionRecordDao(DbHelper helper) {
        this.helper = helper;
    }

    /** 同一本书同一创建时间的记录视为同一条：存在则更新，否则插入 */
    public synchronized void saveOrUpdate(PageInfoPositionRecord record) {
        if (record == null) {
            return;
        }
        // A record not yet saved gets its key here; the caller's object is changed, so it can
        // later be saved again or deleted with the same key.
        if (record.getCreateTime() <= 0) {
            record.setCreateTime(System.currentTimeMillis());
        }
        record.setLastModifyTime(System.currentTimeMillis());
        ContentValues v = new ContentValues();
        v.put("book_id", record.getBookId());
        v.put("create_time", record.getCreateTime());
        v.put("action_type", record.getActionType());
        v.put("op_state", record.getOpState());
        v.put("json", helper.toJson(record));
        SQLiteDatabase db = helper.getWritableDatabase();
        // IFNULL lets a null book id and an empty one match the same row, while the book_id column
        // itself keeps the null.
        String[] args = {record.getBookId() == null ? "" : record.getBookId(), String.valueOf(record.getCreateTime())};
        int n = db.update(DbHelper.T_POSITION_RECORDS, v, "IFNULL(book_id, '') = ? AND create_time = ?", args);
        // No row has this key yet, so one is added; a second save of a record for book b1 created
        // at time T updates that row instead, and two records of one book created in the same
        // millisecond share one row.
        if (n == 0) {
            db.insert(DbHelper.T_POSITION_RECORDS, null, v);
        }
    }

    public List<PageInfoPositionRecord> findByBook(String bookId) {
        // Oldest first; a null id is sent as the empty string, which matches only rows whose
        // book_id is empty, since SQL equality is never true for NULL.
        return helper.queryJson("SELECT json FROM " + DbHelper.T_POSITION_RECORDS + " WHERE book_id = ? ORDER BY create_time",
                new String[]{bookId == null ? "" : bookId}, PageInfoPositionRecord.class);
    }

    public List<PageInfoPositionRecord> findByBookAndType(String bookId, int actionType) {
        return helper.queryJson("SELECT json FROM " + DbHelper.T_POSITION_RECORDS
                        + " WHERE book_id = ? AND action_type = ? ORDER BY create_time",
                new String[]{bookId == null ? "" : bookId, String.valueOf(actionType)}, PageInfoPositionRecord.class);
    }

    /** 笔记列表中的记录：未删除的笔记(1)与划线(2) */
    public static boolean isNote(PageInfoPositionRecord r) {
        // For example action type 1 with op state 0 passes, action type 2 with op state 2 fails,
        // and any other action type fails whatever its state.
        return r.getOpState() != 2 && (r.getActionType() == 1 || r.getActionType() == 2);
    }

    /** 一本书的笔记(见 isNote) */
    public List<PageInfoPositionRecord> findNotes(String bookId) {
        List<PageInfoPositionRecord> notes = new ArrayList<PageInfoPositionRecord>();
        // Filtering happens in Java after loading the whole book, so the order stays oldest first.
        for (PageInfoPositionRecord r : findByBook(bookId)) {
            if (isNote(r)) {
                notes.add(r);
            }
        }
        return notes;
    }

    /** 全部笔记与划线，含已删除的(同步到账户用) */
    public List<PageInfoPositionRecord> findAllNotes() {
        // Only the action type is filtered here, so unlike findNotes this list also holds records
        // with op state 2.
        return helper.queryJson("SELECT json FROM " + DbHelper.T_POSITION_RECORDS
                + " WHERE action_type = ? OR action_type = ? ORDER BY create_time", new String[]{"1", "2"}, PageInfoPositionRecord.class);
    }

    public synchronized void delete(PageInfoPositionRecord record) {
        if (record == null) {
            return;
        }
        // Uses the same key as saveOrUpdate; rows written there have a positive create time, so a
        // record whose create time is still 0 deletes nothing.
        helper.getWritableDatabase().delete(DbHelper.T_POSITION_RECORDS, "IFNULL(book_id, '') = ? AND create_time = ?",
                new String[]{record.getBookId() == null ? "" : record.getBookId(), String.valueOf(record.getCreateTime())});
    }

    /** 有笔记(笔记与划线，未删除)的书，按最近记录排序，每本带笔记条数 */
    public List<TempSampleBook> findNoteBooks() {
        Map<String, TempSampleBook> map = new LinkedHashMap<String, TempSampleBook>();
        // Newest first, so the LinkedHashMap keeps each book at the place of its newest note and
        // takes title, author and cover from that note; for notes A at 300, B at 200 and A at 100
        // the result is A with 2 notes, then B with 1.
        for (PageInfoPositionRecord r : helper.queryJson("SELECT json FROM " + DbHelper.T_POSITION_RECORDS
                + " ORDER BY create_time DESC", null, PageInfoPositionRecord.class)) {
            if (!isNote(r)) {
                continue;
            }
            // Notes without a book id are grouped together under the empty string.
            String id = r.getBookId() == null ? "" : r.getBookId();
            TempSampleBook b = map.get(id);
            if (b == null) {
                b = new TempSampleBook(id, r.getBookTitle(), r.getBookAuthor(), r.getBookCoverUrl());
                map.put(id, b);
            }
            b.setNoteCount(b.getNoteCount() + 1);
        }
        List<TempSampleBook> list = new ArrayList<TempSampleBook>(map.values());
        if (!list.isEmpty()) {
            list.get(list.size() - 1).setShowDivider(false);
        }
        return list;
    }
}
