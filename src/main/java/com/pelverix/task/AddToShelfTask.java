/*
 * Saves the book being read into the book table so it appears on the shelf, then asks the shelf to
 * reload. execute first looks for a stored row with the same id. A re-save keeps that row's group
 * and first download time, while a new book goes to group 0 with the current time. Both cases are
 * marked download status 1 before saving. The addShelf flag is only stored and handed back by
 * shouldFinish.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.db.BookDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.base.BaseTask;

/**
 * 将正在阅读的在线书籍放入书架（写入书籍表）
 */
public class AddToShelfTask extends BaseTask {
    @Inject
    BookDao bookDao;
    private final Book book;
    /** 退出阅读时放入书架，完成后关闭阅读界面 */
    private final boolean addShelf;

    public AddToShelfTask(Context context, Book book, boolean addShelf) {
        super(context);
        this.book = book;
        this.addShelf = addShelf;
    }

    @Override
    protected Object execute() throws Exception {
        // A missing book yields false rather than an exception, and nothing is read or written.
        if (book == null) {
            return false;
        }
        Book db = bookDao.findBook(book.getBookID());
        if (db != null) {
            // Already stored: the group and first download time are kept.
            book.setGroupId(db.getGroupId());
            book.setDownloadTime(db.getDownloadTime());
        } else {
            book.setGroupId(0);
            book.setDownloadTime(System.currentTimeMillis());
        }
        book.setDownloadStatus(1);
        bookDao.saveBook(book);
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean added) throws Exception {
        super.onSuccess(added);
        // 书架重新加载，放入的书即时显示
        BookShelfFragment.sendRefreshEvent();
    }

    public boolean shouldFinish() {
        return addShelf;
    }

    public Book getBook() {
        return book;
    }
}
