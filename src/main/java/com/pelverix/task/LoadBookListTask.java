/*
 * Reads shelf books from the database, keeps those whose title contains the keyword, and
 * optionally sorts them with the user's current sort type. A null group or group ID -1 selects
 * every book, and any other group reads only its own books. The filtered list goes through
 * onSuccess(Object) to the typed overload. The progress dialog shows unless the caller passed
 * showDialog as false.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 读取书架上的书：分组 ID 为 -1 时读全部书，否则读该分组；可按关键字过滤、按当前排序方式排序
 */
public class LoadBookListTask extends BaseTask {
    @Inject
    BookDao bookDao;
    private final BookGroup group;
    private final boolean sorted;
    private final String keyword;
    /**
     * Holds the inverse of the constructor's showDialog flag, and shouldShowDialog inverts it
     * back.
     */
    private final boolean silent;

    public LoadBookListTask(Context context, BookGroup group, boolean sorted, String keyword, boolean showDialog) {
        super(context);
        this.group = group;
        this.sorted = sorted;
        this.keyword = keyword;
        this.silent = !showDialog;
    }

    @Override
    protected Object execute() throws Exception {
        List<Book> books = group == null || group.getGroupId() == -1
                ? bookDao.findAllBooks() : bookDao.findBooksByGroup(group.getGroupId());
        List<Book> list = new ArrayList<Book>();
        if (books != null) {
            // An empty keyword means no filtering. Otherwise the keyword and each title are
            // lowercased with the Chinese locale, so keyword "Ab" matches title "xaBc". Books with
            // a null title are dropped whenever a keyword is set.
            String key = StringUtil.isEmpty(keyword) ? null : keyword.toLowerCase(Locale.CHINA);
            for (Book b : books) {
                if (key == null || (b.getBookTitle() != null && b.getBookTitle().toLowerCase(Locale.CHINA).contains(key))) {
                    list.add(b);
                }
            }
        }
        if (sorted) {
            // The sort runs after filtering, so only the kept books are compared.
            Collections.sort(list, BookSortTask.comparator(UserManager.getSortType()));
        }
        return list;
    }

    @Override
    protected boolean shouldShowDialog() {
        return !silent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<Book>) result);
    }

    protected void onSuccess(List<Book> books) throws Exception {
        super.onSuccess(books);
    }

    public BookGroup getGroup() {
        return group;
    }
}
