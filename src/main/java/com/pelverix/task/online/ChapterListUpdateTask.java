/*
 * Reloads an online book's chapter list from the server through ChapterInfoCache.loadChapterInfos,
 * which also stores it in the chapter cache. onSuccess narrows the List result. lastVisitTime is
 * only returned by its getter.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

/**
 * 更新在线书籍的章节列表（上次访问时间之后可能有新章节），放入章节缓存
 */
public class ChapterListUpdateTask extends BaseTask {
    protected String logTag = "ChapterListUpdateTask";
    private final Book book;
    private final long lastVisitTime;

    public ChapterListUpdateTask(Context context, Book book, long lastVisitTime) {
        super(context);
        this.book = book;
        this.lastVisitTime = lastVisitTime;
    }

    @Override
    protected Object execute() throws Exception {
        // Without a book, no request is made and the result is null.
        if (book == null) {
            return null;
        }
        return ChapterInfoCache.loadChapterInfos(book.getBookID());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<OnLineChapterInfo>) result);
    }

    protected void onSuccess(List<OnLineChapterInfo> chapters) throws Exception {
        super.onSuccess(chapters);
    }

    public Book getBook() {
        return book;
    }

    public long getLastVisitTime() {
        return lastVisitTime;
    }
}
