/*
 * Removes shelf groups and single books from the database. Groups are handled first. Each positive
 * group id has its books either deleted or reset to group 0 and saved, and then the group row
 * itself is deleted. The listed book ids are then looked up and deleted one by one through the
 * package-visible deleteBook.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;

/**
 * 删除书架上的分组与书籍。deleteGroupBooks 为 true 时分组内的书一起删除，否则移回根目录。
 * 下载的书籍文件一并删除，导入的本地文件保留。
 */
public class BookDeleteTask extends BaseTask {
    @Inject
    BookDao bookDao;
    private final List<Integer> groupIds;
    private final List<String> bookIds;
    private final boolean deleteGroupBooks;

    public BookDeleteTask(Context context, List<Integer> groupIds, List<String> bookIds, boolean deleteGroupBooks) {
        super(context);
        this.groupIds = groupIds;
        this.bookIds = bookIds;
        this.deleteGroupBooks = deleteGroupBooks;
    }

    /** 删除一本书的记录与下载文件 */
    static void deleteBook(BookDao bookDao, Book book) throws Exception {
        // A null book, as returned for an unknown id, is ignored. For non-imported books the
        // downloaded file is removed first. A failure there is only logged, so the chapter cache
        // entry and database row are still removed.
        if (book == null) {
            return;
        }
        if (!book.isImportedBook()) {
            try {
                String path = PathUtil.getBookFilePath(book);
                if (StringUtil.isNotEmpty(path)) {
                    new File(path).delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ChapterInfoCache.clear(book.getBookID());
        bookDao.deleteBook(book.getBookID());
    }

    @Override
    protected Object execute() throws Exception {
        if (groupIds != null) {
            for (Integer groupId : groupIds) {
                // Null, zero and negative ids are skipped; 0 is the root group that books fall
                // back to below.
                if (groupId == null || groupId <= 0) {
                    continue;
                }
                List<Book> books = bookDao.findBooksByGroup(groupId);
                if (books != null) {
                    for (Book b : books) {
                        if (deleteGroupBooks) {
                            deleteBook(bookDao, b);
                        } else {
                            b.setGroupId(0);
                            bookDao.saveBook(b);
                        }
                    }
                }
                bookDao.deleteGroup(groupId);
            }
        }
        if (bookIds != null) {
            for (String id : bookIds) {
                deleteBook(bookDao, bookDao.findBook(id));
            }
        }
        // Always null, so callers learn only success or failure.
        return null;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Void) null);
    }

    protected void onSuccess(Void nothing) throws Exception {
        super.onSuccess(nothing);
    }
}
