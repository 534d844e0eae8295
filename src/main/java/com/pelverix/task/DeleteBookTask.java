/*
 * Removes a book. It deletes the book's database record, deletes the chapter folder if the book is
 * an online book, and clears the book's cached chapter list. It returns false for a null book and
 * true otherwise.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * 删除阅读中的在线书籍：数据库记录与已下载的章节文件
 */
public class DeleteBookTask extends BaseTask {
    @Inject
    BookDao bookDao;
    private final Book book;

    public DeleteBookTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    protected Object execute() throws Exception {
        if (book == null) {
            return false;
        }
        String bookId = book.getBookID();
        bookDao.deleteBook(bookId);
        // Chapter files of an online book live in the folder of its chapter paths.
        File chapterDir = new File(PathUtil.getChapterPath(bookId, "0")).getParentFile();
        // Books that are not online keep their files on disk; only their record and cache entry
        // are removed.
        if (book.getBookType() == Book.BookType.ONLINE && chapterDir != null && chapterDir.exists()) {
            IOUtil.deleteFile(chapterDir);
        }
        // The cache is cleared for every book type, not only for online books.
        ChapterInfoCache.clear(bookId);
        return true;
    }

    public Book getBook() {
        return book;
    }
}
