/*
 * Opens one SQLite file whose tables each keep a whole model object as Gson JSON in a json column,
 * next to the few fields that queries filter or sort on. The DAOs write rows through toJson and
 * read them back through queryJson or queryOneJson. The one Gson instance therefore both writes
 * and parses every stored object, and every read query must select a column named json.
 */
package com.pelverix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：书籍、分组、阅读记录、书籍附加信息、已购标记、书签/笔记、充值记录和阅读样式。
 * 每行保存对象的 JSON，并把查询要用的字段另存为列。
 */
public class DbHelper extends SQLiteOpenHelper {

    // the name MainActivity's database backup reads
    public static final String DB_NAME = "ireader.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade on an
     * existing database only when this number rises.
     */
    public static final int DB_VERSION = 1;

    public static final String T_BOOKS = "books";
    public static final String T_GROUPS = "book_groups";
    public static final String T_READ_RECORDS = "read_records";
    public static final String T_EXTRA_INFO = "book_extra_info";
    public static final String T_BOUGHT = "bought_books";
    public static final String T_POSITION_RECORDS = "position_records";
    public static final String T_RECHARGE_RECORDS = "recharge_records";
    public static final String T_READER_STYLE = "reader_style";

    private final Gson gson = new Gson();

    public DbHelper(Context context) {
        // The application context, when there is one, keeps the long-lived helper from holding on
        // to an Activity.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so a changed statement here reaches
        // only fresh installs.
        db.execSQL("CREATE TABLE " + T_BOOKS + " (book_id TEXT PRIMARY KEY, file_name TEXT, group_id INTEGER DEFAULT 0,"
                + " download_time INTEGER DEFAULT 0, imported INTEGER DEFAULT 0, downloaded INTEGER DEFAULT 0, json TEXT)");
        db.execSQL("CREATE TABLE " + T_GROUPS + " (group_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT,"
                + " tag_id TEXT, create_time INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE " + T_READ_RECORDS + " (book_id TEXT PRIMARY KEY, user_id TEXT, update_time INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE " + T_EXTRA_INFO + " (book_id TEXT PRIMARY KEY, json TEXT)");
        // The composite key allows one row per book and user pair.
        db.execSQL("CREATE TABLE " + T_BOUGHT + " (book_id TEXT, user_id TEXT, PRIMARY KEY (book_id, user_id))");
        // The DAO matches rows by book_id and create_time rather than by this id.
        db.execSQL("CREATE TABLE " + T_POSITION_RECORDS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT,"
                + " create_time INTEGER, action_type INTEGER, op_state INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE " + T_RECHARGE_RECORDS + " (order_id TEXT PRIMARY KEY, user_id TEXT, create_time INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE " + T_READER_STYLE + " (style_key TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Gson getGson() {
        return gson;
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }

    /** 执行查询，把每行的 json 列转成对象 */
    public <T> List<T> queryJson(String sql, String[] args, Class<T> type) {
        List<T> list = new ArrayList<T>();
        // The cursor is closed in the finally block even when Gson throws on a malformed row.
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            int col = c.getColumnIndex("json");
            while (c.moveToNext()) {
                String json = c.getString(col);
                // A null column value, or JSON that Gson turns into null, is skipped rather than
                // added, and rows keep the query's order.
                if (json != null) {
                    T t = gson.fromJson(json, type);
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public <T> T queryOneJson(String sql, String[] args, Class<T> type) {
        // Parses every matching row and returns the first, or null when none match; the callers
        // here look up primary keys, so at most one row comes back.
        List<T> list = queryJson(sql, args, type);
        return list.isEmpty() ? null : list.get(0);
    }
}
