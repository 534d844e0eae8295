/*
 * Keeps a single reader-style row under a fixed key, replacing it on each save and reading it back
 * as JSON. saveStyle is a second entry point to the same write.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.core.ReaderStyle;

/**
 * 阅读样式(字号、主题、夜间模式等)的保存。
 */
@Singleton
public class BookDao2 {

    /**
     * The only key written or read, so this class keeps one style at a time.
     */
    private static final String KEY = "current";
    private final DbHelper helper;

    @Inject
    public BookDao2(DbHelper helper) {
        this.helper = helper;
    }

    public synchronized void saveReaderStyle(ReaderStyle style) {
        if (style == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("style_key", KEY);
        v.put("json", helper.toJson(style));
        // CONFLICT_REPLACE lets a second save under the same key replace the first when a unique
        // constraint applies.
        helper.getWritableDatabase().insertWithOnConflict(DbHelper.T_READER_STYLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveStyle(ReaderStyle style) {
        saveReaderStyle(style);
    }

    public ReaderStyle getReaderStyle() {
        return helper.queryOneJson("SELECT json FROM " + DbHelper.T_READER_STYLE + " WHERE style_key = ?",
                new String[]{KEY}, ReaderStyle.class);
    }
}
