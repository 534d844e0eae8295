/*
 * Returns an online book's chapter list. It uses the list ChapterInfoCache already holds when that
 * list has entries, and asks the cache to load it otherwise. The list then reaches the typed
 * onSuccess overload.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterInfoCache;

import java.util.List;

/**
 * 在线书籍章节列表：缓存中有就用缓存，否则从服务器读取
 */
public class OnLineChapterListLoadTask extends BaseTask {
    private final String bookId;

    public OnLineChapterListLoadTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object execute() throws Exception {
        List<OnLineChapterInfo> list = ChapterInfoCache.getChapterInfos(bookId);
        // An empty cached list counts as missing, so a book cached with no chapters is loaded
        // again each time.
        if (list == null || list.isEmpty()) {
            list = ChapterInfoCache.loadChapterInfos(bookId);
        }
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<OnLineChapterInfo>) result);
    }

    protected void onSuccess(List<OnLineChapterInfo> chapters) throws Exception {
        super.onSuccess(chapters);
    }

    public String getBookId() {
        return bookId;
    }
}
