/*
 * Reads a book from the database by id, returns it and keeps it for getBook. When the book is
 * unknown or online and the chapter info cache holds nothing for the id, the chapter list is
 * loaded into that cache. A load failure is logged and the book is still returned.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterInfoCache;

import java.util.List;

/**
 * 载入书籍：读数据库中的书籍，在线书籍同时取其章节列表放入缓存
 */
public class BookLoadTask extends BaseTask {
    @Inject
    BookDao bookDao;
    private final String bookId;
    private Book book;

    public BookLoadTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object execute() throws Exception {
        book = bookDao.findBook(bookId);
        List<OnLineChapterInfo> cached = ChapterInfoCache.getChapterInfos(bookId);
        // An unknown id also triggers the load, so a chapter list is still fetched for a book
        // absent from the database.
        if ((book == null || book.getBookType() == Book.BookType.ONLINE)
                && (cached == null || cached.isEmpty())) {
            try {
                ChapterInfoCache.loadChapterInfos(bookId);
            } catch (Exception e) {
                // The chapter list is refreshed again by the reader; a failure here is not fatal.
                e.printStackTrace();
            }
        }
        return book;
    }

    public Book getBook() {
        return book;
    }

    public String getBookId() {
        return bookId;
    }
}
