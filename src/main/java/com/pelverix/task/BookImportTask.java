/*
 * Adds local files to the shelf as imported books. importFile derives an id from the MD5 of the
 * absolute path and returns the stored row if that id exists. Otherwise it builds a book from the
 * file name and saves it into groupId. execute imports every file in order, posting progress to
 * the optional handler, and setting silent hides the dialog.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import com.core.sdk.utils.MD5Util;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入本地书籍文件到书架：每个文件一条书籍记录（已导入过的文件不重复导入）。
 * 单个文件时结果为该书，多个文件时结果为空。
 */
public class BookImportTask extends BaseTask {
    protected String logTag = "BookImportTask";
    @Inject
    BookDao bookDao;
    private final List<File> files;
    private final boolean single;
    private final Handler progressHandler;
    private boolean silent = false;
    /** 导入到的分组 */
    protected int groupId = 0;

    public BookImportTask(Context context, File file) {
        super(context);
        this.files = new ArrayList<File>();
        this.files.add(file);
        this.single = true;
        this.progressHandler = null;
    }

    public BookImportTask(Context context, List<File> files, Handler progressHandler) {
        super(context);
        this.files = files == null ? new ArrayList<File>() : files;
        this.single = false;
        this.progressHandler = progressHandler;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    protected boolean shouldShowDialog() {
        return !silent;
    }

    /** 导入一个文件，返回书架上的书（文件不存在时为 null） */
    public static Book importFile(BookDao bookDao, File file, int groupId) throws Exception {
        // Directories, missing files and null entries return null, and no row is written.
        if (file == null || !file.isFile()) {
            return null;
        }
        String path = file.getAbsolutePath();
        // Hashing the absolute path maps the same file to the same id on every import, while a
        // copy elsewhere becomes a new book.
        String bookId = "local_" + MD5Util.toMd5(path);
        Book book = bookDao.findBook(bookId);
        if (book != null) {
            return book;
        }
        String name = file.getName();
        // For example "novel.txt" gives title "novel" and format "txt". In ".hidden" the dot is at
        // index 0, so the whole name is the title and the format is empty.
        int dot = name.lastIndexOf('.');
        book = new Book();
        book.setBookID(bookId);
        book.setBookTitle(dot > 0 ? name.substring(0, dot) : name);
        book.setBookURL(path);
        book.setBookFormat(dot > 0 ? name.substring(dot + 1).toLowerCase() : "");
        book.setBookFrom(Book.FROM_IMPORT);
        book.setGroupId(groupId);
        book.setDownloadStatus(1);
        book.setDownloadTime(System.currentTimeMillis());
        bookDao.saveBook(book);
        return book;
    }

    @Override
    protected Object execute() throws Exception {
        Book last = null;
        int done = 0;
        for (File f : files) {
            last = importFile(bookDao, f, groupId);
            // done counts every entry, skipped ones included. Each message carries what 1, arg1
            // the total and arg2 the count so far; null entries post no message.
            done++;
            if (progressHandler != null && f != null) {
                progressHandler.obtainMessage(1, files.size(), done, "正在导入" + f.getName() + "#" + f.getAbsolutePath())
                        .sendToTarget();
            }
        }
        return single ? last : null;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        if (single) {
            onSuccess((Book) result);
        } else {
            onSuccess((Void) null);
        }
    }

    protected void onSuccess(Book book) throws Exception {
        super.onSuccess(book);
    }

    protected void onSuccess(Void nothing) throws Exception {
        super.onSuccess(nothing);
    }
}
