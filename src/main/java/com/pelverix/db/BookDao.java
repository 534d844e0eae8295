/*
 * Stores each shelf book and group as a JSON blob in a json column, next to a few plain columns
 * used for lookup and ordering. Each find method reads only that json column and has DbHelper turn
 * it back into objects. Writes are synchronized on the DAO instance; reads are not. Books are
 * written with CONFLICT_REPLACE, while a new group is inserted first to get its id and then
 * rewritten with its JSON.
 */
package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 书架上的书籍与分组。
 */
@Singleton
public class BookDao {

    private final DbHelper helper;

    @Inject
    public BookDao(DbHelper helper) {
        this.helper = helper;
    }

    /**
     * findBookByFileName matches on the bare name without directories; an unknown path gives an
     * empty name rather than null.
     */
    private static String fileName(Book book) {
        String path = PathUtil.getBookFilePath(book);
        if (path == null || path.length() == 0) {
            return "";
        }
        return new File(path).getName();
    }

    public synchronized void saveBook(Book book) {
        // A book without an id is not saved at all.
        if (book == null || book.getBookID() == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("book_id", book.getBookID());
        v.put("file_name", fileName(book));
        v.put("group_id", book.getGroupId());
        v.put("download_time", book.getDownloadTime());
        // Booleans are stored as 1 or 0 because the queries below compare these columns with "1".
        v.put("imported", book.isImportedBook() ? 1 : 0);
        v.put("downloaded", book.isDownloadBook() ? 1 : 0);
        v.put("json", helper.toJson(book));
        // When a unique constraint conflicts, SQLite deletes the old row and inserts this one, so
        // every column comes from this book.
        helper.getWritableDatabase().insertWithOnConflict(DbHelper.T_BOOKS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Book findBook(String bookId) {
        if (bookId == null) {
            return null;
        }
        // Only the first matching row is returned.
        return helper.queryOneJson("SELECT json FROM " + DbHelper.T_BOOKS + " WHERE book_id = ?",
                new String[]{bookId}, Book.class);
    }

    public Book findBookByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        return helper.queryOneJson("SELECT json FROM " + DbHelper.T_BOOKS + " WHERE file_name = ?",
                new String[]{fileName}, Book.class);
    }

    public List<Book> findAllBooks() {
        // Newest download first.
        return helper.queryJson("SELECT json FROM " + DbHelper.T_BOOKS + " ORDER BY download_time DESC", null, Book.class);
    }

    public List<Book> findBooksByGroup(int groupId) {
        return helper.queryJson("SELECT json FROM " + DbHelper.T_BOOKS + " WHERE group_id = ? ORDER BY download_time DESC",
                new String[]{String.valueOf(groupId)}, Book.class);
    }

    public synchronized void deleteBook(String bookId) {
        if (bookId != null) {
            helper.getWritableDatabase().delete(DbHelper.T_BOOKS, "book_id = ?", new String[]{bookId});
        }
    }

    /** 导入的本地书：书名、文件名、路径和大小，给 Wi-Fi 传书页面用 */
    public List<Map<String, String>> findLocalBookInfos() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // Only imported books are listed, newest first.
        for (Book book : helper.queryJson("SELECT json FROM " + DbHelper.T_BOOKS + " WHERE imported = ? ORDER BY download_time DESC",
                new String[]{"1"}, Book.class)) {
            String path = PathUtil.getBookFilePath(book);
            File f = new File(path);
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("bookId", book.getBookID());
            m.put("title", book.getBookTitle());
            m.put("fileName", f.getName());
            m.put("path", path);
            // A missing file reports size 0 instead of failing the listing.
            m.put("size", String.valueOf(f.exists() ? f.length() : 0));
            list.add(m);
        }
        return list;
    }

    /** 已下载书籍：小写的书籍 id → 文件路径 */
    public Map<String, String> getDownloadedBookMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (Book book : helper.queryJson("SELECT json FROM " + DbHelper.T_BOOKS + " WHERE downloaded = ?", new String[]{"1"}, Book.class)) {
            if (book.getBookID() != null) {
                // Keys are lowercased with Locale.US so locale-specific case rules cannot change
                // them; ids that differ only in case collapse to the last one read.
                map.put(book.getBookID().toLowerCase(Locale.US), PathUtil.getBookFilePath(book));
            }
        }
        return map;
    }

    // ---------------- 分组 ----------------

    /** 新分组(id 小于等于 0)插入并得到 id；已有分组更新 */
    public synchronized BookGroup saveGroup(BookGroup group) {
        if (group == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("group_name", group.getGroupName());
        v.put("tag_id", group.getTagId());
        // A group id of 0 or below means the group is new: it is inserted, and the row id returned
        // by insert becomes its id.
        if (group.getGroupId() <= 0) {
            v.put("create_time", System.currentTimeMillis());
            long id = db.insert(DbHelper.T_GROUPS, null, v);
            group.setGroupId((int) id);
        }
        // The JSON is written after the id is known, so the stored blob carries the id; that is
        // why new groups are updated too.
        v.put("json", helper.toJson(group));
        db.update(DbHelper.T_GROUPS, v, "group_id = ?", new String[]{String.valueOf(group.getGroupId())});
        return group;
    }

    public List<BookGroup> findGroups() {
        // Oldest group first.
        return helper.queryJson("SELECT json FROM " + DbHelper.T_GROUPS + " ORDER BY create_time", null, BookGroup.class);
    }

    public BookGroup findGroup(int groupId) {
        return helper.queryOneJson("SELECT json FROM " + DbHelper.T_GROUPS + " WHERE group_id = ?",
                new String[]{String.valueOf(groupId)}, BookGroup.class);
    }

    public BookGroup findGroupByTagId(String tagId) {
        if (tagId == null) {
            return null;
        }
        return helper.queryOneJson("SELECT json FROM " + DbHelper.T_GROUPS + " WHERE tag_id = ?",
                new String[]{tagId}, BookGroup.class);
    }

    public synchronized void deleteGroup(int groupId) {
        helper.getWritableDatabase().delete(DbHelper.T_GROUPS, "group_id = ?", new String[]{String.valueOf(groupId)});
    }

    public int countBooks() {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + DbHelper.T_BOOKS, null);
        try {
            // Returns 0 if the cursor has no row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
