/*
 * Keeps one JSON row per book id for reading records, replacing the row on each save and listing
 * rows by the time they were last saved.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.core.ReadRecord;

import java.util.List;

/**
 * 阅读记录：每本书一条(书籍 id 为键)。
 */
@Singleton
public class ReadRecordDao {

    private final DbHelper helper;

    @Inject
    public ReadRecordDao(DbHelper helper) {
        this.helper = helper;
    }

    public synchronized void saveReadRecord(ReadRecord record) {
        // Without a book id there is no key, so such a record is dropped.
        if (record == null || record.getBookId() == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("book_id", record.getBookId());
        v.put("user_id", record.getUserID());
        // The save time, not a field of the record, is what getAllReadRecords sorts on.
        v.put("update_time", System.currentTimeMillis());
        v.put("json", helper.toJson(record));
        // CONFLICT_REPLACE swaps out the whole row for an existing book id, so only the latest
        // record is kept.
        helper.getWritableDatabase().insertWithOnConflict(DbHelper.T_READ_RECORDS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveRecord(ReadRecord record) {
        saveReadRecord(record);
    }

    public ReadRecord getReadRecord(String bookId) {
        if (bookId == null) {
            return null;
        }
        // Null when the book has no stored record.
        return helper.queryOneJson("SELECT json FROM " + DbHelper.T_READ_RECORDS + " WHERE book_id = ?",
                new String[]{bookId}, ReadRecord.class);
    }

    /** 全部记录，最近更新的在前 */
    public List<ReadRecord> getAllReadRecords() {
        return helper.queryJson("SELECT json FROM " + DbHelper.T_READ_RECORDS + " ORDER BY update_time DESC",
                null, ReadRecord.class);
    }

    public synchronized void deleteReadRecord(String bookId) {
        if (bookId != null) {
            helper.getWritableDatabase().delete(DbHelper.T_READ_RECORDS, "book_id = ?", new String[]{bookId});
        }
    }
}
