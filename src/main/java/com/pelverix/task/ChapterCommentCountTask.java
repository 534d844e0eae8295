/*
 * Fetches the discussion total for each chapter key in the list and stores every total in a static
 * cache shared by all instances. It returns the count for the single key named by key, as text.
 * Other code reads the cache through getCachedCount() and removes an entry with forget() so that a
 * later task reads it fresh. Every access locks on the map.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.ChapterDiscussData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.UserApi;

/**
 * 读取章节评论数（章节讨论总数），结果为 key 对应章节的数目文本；数目按章节缓存
 */
public class ChapterCommentCountTask extends BaseTask {
    /**
     * The map is static, so counts outlive the task that loaded them. It is guarded by
     * synchronizing on the map itself.
     */
    private static final Map<String, Integer> countCache = new HashMap<String, Integer>();
    private final List<String> chapterKeys;
    private final String key;

    public ChapterCommentCountTask(Context context, List<String> chapterKeys, String key) {
        super(context);
        this.chapterKeys = chapterKeys;
        this.key = key;
    }

    /** 缓存的评论数，没有时为 -1 */
    public static int getCachedCount(String key) {
        synchronized (countCache) {
            Integer n = countCache.get(key);
            return n == null ? -1 : n;
        }
    }

    /** 评论数变了（发表了评论）：下次显示时重新读取 */
    public static void forget(String key) {
        synchronized (countCache) {
            countCache.remove(key);
        }
    }

    @Override
    protected Object execute() throws Exception {
        String result = null;
        if (chapterKeys != null) {
            for (String k : chapterKeys) {
                // Only the total of the reply is used. A null reply is stored as 0.
                ChapterDiscussData data = UserApi.getInstance().getChapterDiscuss(k, 1, 1);
                int total = data == null ? 0 : data.getTotal();
                synchronized (countCache) {
                    countCache.put(k, total);
                }
                // A null key is still requested and cached, but it never matches key.
                if (k != null && k.equals(key)) {
                    result = String.valueOf(total);
                }
            }
        }
        // The result is null when the list is null or does not contain key. For example, keys [a,
        // b] with key b return b's total as a string, such as "7".
        return result;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((String) result);
    }

    protected void onSuccess(String count) throws Exception {
        super.onSuccess(count);
    }

    public String getKey() {
        return key;
    }
}
