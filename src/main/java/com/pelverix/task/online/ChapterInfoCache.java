/*
 * Keeps per-book in-memory caches in static maps: online chapter lists, full chapter id lists and
 * bought chapter ids. Book ids are lower-cased for keys, with null mapped to the empty key, and
 * all accessors except loadChapterInfos and getChapterState are synchronized on the class. Lists
 * are copied when stored, and chapter id lists are also copied when read. getChapterState combines
 * a chapter's coin value with the bought set to decide whether the chapter can be read.
 */
package com.pelverix.task.online;

import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.TaskApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 在线书籍章节信息缓存：每本书的章节列表和章节 ID，以及已购买的章节 ID
 */
public class ChapterInfoCache {
    /**
     * Values returned by getChapterState.
     */
    public static final int STATE_AVAILABLE = 0;
    public static final int STATE_NEED_BUY = 1;

    private static final Map<String, List<OnLineChapterInfo>> chapterInfos = new HashMap<String, List<OnLineChapterInfo>>();
    /**
     * Holds bought ids trimmed and lower-cased, in insertion order, without duplicates.
     */
    private static final Map<String, Set<String>> boughtIds = new HashMap<String, Set<String>>();
    private static final Map<String, List<String>> chapterIds = new HashMap<String, List<String>>();

    private static String key(String bookId) {
        // Lower-casing makes "ABC" and "abc" the same book, and null and "" share one key.
        return bookId == null ? "" : bookId.toLowerCase();
    }

    /** 缓存中的章节列表，没有时为 null */
    public static synchronized List<OnLineChapterInfo> getChapterInfos(String bookId) {
        // Returns the cached list itself, so the caller shares it with the cache.
        return chapterInfos.get(key(bookId));
    }

    public static synchronized void putChapterInfos(String bookId, List<OnLineChapterInfo> list) {
        // A null list leaves any cached entry in place, and a non-null list is stored as a copy.
        if (list != null) {
            chapterInfos.put(key(bookId), new ArrayList<OnLineChapterInfo>(list));
        }
    }

    /** 从服务器取章节列表并放入缓存 */
    public static List<OnLineChapterInfo> loadChapterInfos(String bookId) throws Exception {
        // The network call runs without the class lock, and only putChapterInfos takes it. A null
        // reply is cached as an empty list.
        List<OnLineChapterInfo> list = TaskApi.get().fetch("/Book/GetChapterList",
                TaskApi.params("bookId", bookId), new TypeToken<List<OnLineChapterInfo>>() {
                }.getType());
        if (list == null) {
            list = new ArrayList<OnLineChapterInfo>();
        }
        putChapterInfos(bookId, list);
        return list;
    }

    /** 记录已购买的章节（追加） */
    public static synchronized void saveChapterInfos(List<String> chapterIds, String bookId) {
        // Adds ids to the book's bought set, creating the set if needed. Empty or null ids are
        // skipped and the rest are trimmed and lower-cased, so " C1 " becomes "c1".
        if (chapterIds == null) {
            return;
        }
        Set<String> set = boughtIds.get(key(bookId));
        if (set == null) {
            set = new LinkedHashSet<String>();
            boughtIds.put(key(bookId), set);
        }
        for (String id : chapterIds) {
            if (StringUtil.isNotEmpty(id)) {
                set.add(id.trim().toLowerCase());
            }
        }
    }

    /** 书籍的全部章节 ID（/Book/ChapterIds），没有时为 null */
    public static synchronized List<String> getChapterIds(String bookId) {
        List<String> list = chapterIds.get(key(bookId));
        // Returns a copy, so a caller can change it without touching the cache.
        return list == null ? null : new ArrayList<String>(list);
    }

    public static synchronized void saveChapterIds(List<String> ids, String bookId) {
        if (ids != null) {
            chapterIds.put(key(bookId), new ArrayList<String>(ids));
        }
    }

    /** 用服务器的购买记录替换已购买章节 */
    public static synchronized void saveBoughtIds(List<String> ids, String bookId) {
        // Removing the set first makes the new list replace the old one. An empty list leaves an
        // empty set, while a null list leaves no set at all.
        boughtIds.remove(key(bookId));
        saveChapterInfos(ids, bookId);
    }

    public static synchronized boolean isBought(String bookId, String chapterId) {
        Set<String> set = boughtIds.get(key(bookId));
        // The chapter id is normalised the same way as on save, so " C1" matches a stored "c1".
        return set != null && chapterId != null && set.contains(chapterId.trim().toLowerCase());
    }

    /**
     * 章节是否可读：免费章节和已购买的章节（购买记录）为 STATE_AVAILABLE，其余需要购买。
     */
    public static int getChapterState(OnLineChapterInfo info, Book book, int coin) {
        // A null chapter always needs buying.
        if (info == null) {
            return STATE_NEED_BUY;
        }
        // A coin value of zero or less counts as free and is checked before the bought set.
        if (coin <= 0) {
            return STATE_AVAILABLE;
        }
        // A null book looks up the empty key.
        String bookId = book != null ? book.getBookID() : null;
        if (isBought(bookId, info.getId())) {
            return STATE_AVAILABLE;
        }
        return STATE_NEED_BUY;
    }

    public static synchronized void clear(String bookId) {
        // Drops all three cached entries for the book.
        chapterInfos.remove(key(bookId));
        boughtIds.remove(key(bookId));
        chapterIds.remove(key(bookId));
    }
}
