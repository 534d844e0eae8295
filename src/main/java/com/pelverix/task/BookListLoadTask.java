/*
 * Fetches the book list for one list key, using a per-key JSON cache file both for its version and
 * as a fallback. Both loaders read the cache at "pfbook_<key>_lst.data" under the list cache
 * directory, send its version ("0" with no cache) to BookCacheService.loadBookListJson, and parse
 * the reply into a Result of books. loadBookList, which execute runs, falls back to the cached
 * list on an empty, "0" or "1" reply, saves any parsed reply to the cache and removes books
 * already recorded as downloaded in BookDao. loadBookListRaw returns the parsed reply's list as
 * is, with no cache fallback, saving or filtering.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.Result;
import com.pelverix.util.PathUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.BookCacheService;

/**
 * 获取书籍列表
 */
public class BookListLoadTask extends BaseTask {
    /**
     * Identifies the list and becomes part of the cache file name, so each key has its own cache.
     */
    String listKey = null;
    @Inject
    BookDao bookDao;

    public BookListLoadTask(Context context, String listKey) {
        super(context);
        this.listKey = listKey;

    }

    public List<Book> loadBookListRaw() throws Exception {
        String bookListCachePath = PathUtil.getBookListCacheDir();
        // e.g. listKey "hot" gives the file "pfbook_hot_lst.data" in the cache directory.
        bookListCachePath = bookListCachePath + "pfbook_" + listKey + "_lst.data";
        // The anonymous TypeToken subclass keeps the generic type Result<List<Book>> so Gson can
        // build the nested list.
        Type pfDataType = new TypeToken<Result<List<Book>>>() {
        }.getType();
        Result<List<Book>> pfBookData = null;
        try {
            String pfDataJson = FileUtil.getTextByFilePath(bookListCachePath);
            if (StringUtil.isNotEmpty(pfDataJson)) {
                pfBookData = GsonUtil.getGson().fromJson(pfDataJson, pfDataType);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // "0" is the version sent when there is no usable cache.
        String version = pfBookData != null ? pfBookData.getVer() : "0";
        BookCacheService bookCacheService = new BookCacheService();
        String bookListJson = bookCacheService.loadBookListJson(listKey, version);

        if (StringUtil.isEmpty(bookListJson)) {
            return null;
        } else {
            // A reply shorter than 10 characters, such as "0" or "1", is treated as no data and
            // yields null.
            if (bookListJson.length() < 10) {
                return null;
            }
            Result<List<Book>> bookListResult = null;
            try {
                bookListResult = GsonUtil.getGson().fromJson(bookListJson, pfDataType);
            } catch (Exception e) {
            }
            // Unparseable JSON yields null rather than an exception.
            if (bookListResult == null) {
                return null;
            } else {
                return bookListResult.getReturnJSON();
            }
        }
    }

    /**
     * Unlike loadBookListRaw, this throws when neither the server nor the cache supplies a list;
     * the bracketed codes 01 to 04 tell which path failed.
     */
    public List<Book> loadBookList() throws Exception {
        String bookListCachePath = PathUtil.getBookListCacheDir();
        bookListCachePath = bookListCachePath + "pfbook_" + listKey + "_lst.data";
        Type pfDataType = new TypeToken<Result<List<Book>>>() {
        }.getType();
        Result<List<Book>> pfBookData = null;
        try {
            String pfDataJson = FileUtil.getTextByFilePath(bookListCachePath);
            if (StringUtil.isNotEmpty(pfDataJson)) {
                pfBookData = GsonUtil.getGson().fromJson(pfDataJson, pfDataType);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        String version = pfBookData != null ? pfBookData.getVer() : "0";
        BookCacheService bookCacheService = new BookCacheService();
        String bookListJson = bookCacheService.loadBookListJson(listKey, version);
        // An empty reply returns the cached list if there is one.
        if (StringUtil.isEmpty(bookListJson)) {
            if (pfBookData == null) {
                throw new Exception("获取书籍信息失败[01]");
            } else {
                return pfBookData.getReturnJSON();
            }
        } else {
            String jsonTemp = bookListJson.trim();

            // The replies "0" and "1" are handled the same way: return the cached list, or throw
            // when there is none.
            if ("0".equals(jsonTemp)) {
                if (pfBookData == null) {
                    throw new Exception("获取书籍信息失败[02]");
                } else {
                    return pfBookData.getReturnJSON();
                }
            } else if ("1".equals(jsonTemp)) {
                if (pfBookData == null) {
                    throw new Exception("获取书籍信息失败[03]");
                } else {
                    return pfBookData.getReturnJSON();
                }
            } else {
                Result<List<Book>> result = null;
                try {
                    result = GsonUtil.getGson().fromJson(jsonTemp, pfDataType);
                } catch (Exception e) {

                }
                // A reply that does not parse is an error even when a cache exists; the cache is
                // not consulted on this path.
                if (result == null) {
                    throw new Exception("获取书籍信息失败[04]");
                } else {
                    try {
                        // Only a reply that parsed is written to the cache; a failed write is
                        // ignored and the list is still returned.
                        FileUtil.saveTextToFilePath(bookListCachePath, jsonTemp);
                    } catch (Exception e) {

                    }
                    List<Book> bookList = result.getReturnJSON();
                    // A parsed reply with a missing or empty list returns null, not an empty list.
                    if(bookList != null
                            && bookList.size() > 0){
                        Map<String, String> downloadedMap = null;
                        try {
                            // If the downloaded-book lookup fails the map stays null and no book
                            // is filtered out.
                            downloadedMap = bookDao.getDownloadedBookMap();
                        } catch (Exception e) {
                        }
                        List<Book> tempList = new ArrayList<Book>();
                        for (Book book : bookList) {
                            // Book IDs are lowercased before lookup, e.g. "AB12" matches a map key
                            // "ab12".
                            String bookId = StringUtil.toLowerCase(book.getBookID());
                            if (downloadedMap != null && downloadedMap.containsKey(bookId)) {
                            } else {
                                tempList.add(book);
                            }
                        }
                        return tempList;
                    }
                    return null;
                }
            }
        }
    }


    @Override
    public Object execute() throws Exception {
        return loadBookList();
    }
}
