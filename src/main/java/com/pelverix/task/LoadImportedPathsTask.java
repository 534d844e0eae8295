/*
 * Builds a map from each imported book's local file path to its book ID by scanning every shelf
 * book, so callers can tell which files are already on the shelf. The map reaches the typed
 * onSuccess overload.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已导入书架的本地文件路径（路径 -> 书籍ID）
 */
public class LoadImportedPathsTask extends BaseTask {
    @Inject
    BookDao bookDao;

    public LoadImportedPathsTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        Map<String, String> paths = new HashMap<String, String>();
        List<Book> books = bookDao.findAllBooks();
        if (books != null) {
            for (Book b : books) {
                if (b.isImportedBook() && b.getBookURL() != null) {
                    // Books that are not imported or have no path are skipped. If two imported
                    // books share a path, the one read later replaces the earlier entry.
                    paths.put(b.getBookURL(), b.getBookID());
                }
            }
        }
        return paths;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Map<String, String>) result);
    }

    protected void onSuccess(Map<String, String> paths) throws Exception {
        super.onSuccess(paths);
    }
}
