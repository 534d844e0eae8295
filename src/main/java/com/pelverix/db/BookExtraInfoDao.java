/*
 * Stores each book's extra info as JSON keyed by book id and, in a separate table, one row per
 * book and user marking a whole-book purchase. isBought only checks whether such a pair exists;
 * markBought adds one.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.BookExtraInfo;

/**
 * 书籍附加信息，以及整本书的已购标记(只在购买成功后由 markBought 写入)。
 */
@Singleton
public class BookExtraInfoDao {

    private final DbHelper helper;

    @Inject
    public BookExtraInfoDao(DbHelper helper) {
        this.helper = helper;
    }

    public BookExtraInfo getByBookId(String bookId) {
        if (bookId == null) {
            return null;
        }
        return helper.queryOneJson("SELECT json FROM " + DbHelper.T_EXTRA_INFO + " WHERE book_id = ?",
                new String[]{bookId}, BookExtraInfo.class);
    }

    public synchronized void save(BookExtraInfo info) {
        // Info without a book id is not stored.
        if (info == null || info.getBookId() == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("book_id", info.getBookId());
        v.put("json", helper.toJson(info));
        // A repeat save for the same book replaces the previous row when a unique constraint
        // conflicts.
        helper.getWritableDatabase().insertWithOnConflict(DbHelper.T_EXTRA_INFO, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 该用户是否已买下整本书 */
    public boolean isBought(String bookId, String userId) {
        // A missing id or user means not bought, with no query run.
        if (bookId == null || userId == null) {
            return false;
        }
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + DbHelper.T_BOUGHT + " WHERE book_id = ? AND user_id = ?", new String[]{bookId, userId});
        try {
            // Any matching row means bought; the selected value itself is never read.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public synchronized void markBought(String bookId, String userId) {
        if (bookId == null || userId == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("book_id", bookId);
        v.put("user_id", userId);
        // If a unique constraint rejects a repeat pair, CONFLICT_IGNORE skips it without an error.
        helper.getWritableDatabase().insertWithOnConflict(DbHelper.T_BOUGHT, null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
