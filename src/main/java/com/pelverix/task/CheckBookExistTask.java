/*
 * Checks whether an online book already has a database record. In the same background step it
 * fills onLineChapters from ChapterInfoCache, and loads the list when the cache has none or only
 * an empty one. The result is returned to onSuccess(Boolean) and, if a Handler was given, also
 * posted to it as MSG_BOOK_DB_STATUS, so the handler learns it before the task completes.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterInfoCache;

import java.util.List;

/**
 * 检查在线书籍是否已在书架（数据库）中，同时取得其在线章节列表
 */
public class CheckBookExistTask extends BaseTask {
    /** SearchResultHandler 读到的消息：arg1 为 1 表示已存在 */
    public static final int MSG_BOOK_DB_STATUS = 123456;
    @Inject
    BookDao bookDao;
    private final Book book;
    private final Handler handler;
    /**
     * Set during execute(), so getOnLineChapters() returns null before the task has run or when
     * book is null.
     */
    private List<OnLineChapterInfo> onLineChapters;

    public CheckBookExistTask(Context context, Book book, Handler handler) {
        super(context);
        this.book = book;
        this.handler = handler;
    }

    @Override
    protected Object execute() throws Exception {
        // A null book counts as not existing and skips the chapter lookup.
        boolean exists = book != null && bookDao.findBook(book.getBookID()) != null;
        if (book != null) {
            onLineChapters = ChapterInfoCache.getChapterInfos(book.getBookID());
            // An empty cached list is treated like a missing one and triggers a load.
            if (onLineChapters == null || onLineChapters.isEmpty()) {
                onLineChapters = ChapterInfoCache.loadChapterInfos(book.getBookID());
            }
        }
        if (handler != null) {
            // arg2 is always 0. The message is handled on the Handler's own thread, not on this
            // background step.
            Message msg = handler.obtainMessage(MSG_BOOK_DB_STATUS, exists ? 1 : 0, 0);
            handler.sendMessage(msg);
        }
        return exists;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean exists) throws Exception {
        super.onSuccess(exists);
    }

    public List<OnLineChapterInfo> getOnLineChapters() {
        return onLineChapters;
    }
}
