/*
 * Saves a bookmark at the given read position. If the book is not an imported one and a user id is
 * present, the position, chapter title and page text are sent to the server; a bookmark row is
 * then written locally in every case. The local write ignores the server's reply, but an exception
 * from the call stops the task before the local save.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;

/**
 * 添加书签：把当前阅读位置与页面文字保存到服务器（导入的书或没有用户时不上传），并记在本机(书签列表)
 */
public class ShareTask extends BaseTask {
    /** 书签在位置记录表中的 actionType */
    public static final int ACTION_BOOKMARK = 3;

    private final ReadRecord record;
    private final String bookId;
    private final String chapterTitle;
    private final String content;
    @Inject
    BookDao bookDao;
    @Inject
    PageInfoPositionRecordDao recordDao;

    public ShareTask(Context context, ReadRecord record, String bookId, String chapterTitle, String content) {
        super(context);
        this.record = record;
        this.bookId = bookId;
        this.chapterTitle = chapterTitle;
        this.content = content;
    }

    @Override
    protected Object execute() throws Exception {
        // Without a position there is nothing to mark, so the task fails before any network or
        // database work.
        if (record == null) {
            throw new Exception("没有阅读位置");
        }
        Book book = bookDao.findBook(bookId);
        // A book missing from the local shelf is still uploaded; only books that are found and
        // marked imported skip the server.
        if ((book == null || !book.isImportedBook()) && TaskApi.currentUserId().length() > 0) {
            // The Boolean reply is not checked.
            TaskApi.get().fetch("/User/AddBookmark", TaskApi.params("bookId", bookId,
                    "chapterIndex", String.valueOf(record.getChapterIndex()),
                    "pageStartShowableIndex", String.valueOf(record.getPageStartShowableIndex()),
                    "pageStartIndexOfShowable", String.valueOf(record.getPageStartIndexOfShowable()),
                    "chapterTitle", chapterTitle, "content", content), new TypeToken<Boolean>() {
            }.getType());
        }
        // The position is stored as chapter index plus the two page-start indexes, the same three
        // values sent to the server.
        PageInfoPositionRecord mark = new PageInfoPositionRecord();
        mark.setActionType(ACTION_BOOKMARK);
        mark.setBookId(bookId);
        mark.setChapterIndex(record.getChapterIndex());
        mark.setPageStartShowableIndex(record.getPageStartShowableIndex());
        mark.setPageStartIndexOfShowable(record.getPageStartIndexOfShowable());
        mark.setOriginalText(content);
        recordDao.saveOrUpdate(mark);
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean saved) throws Exception {
        super.onSuccess(saved);
    }
}
