/*
 * Asks the server for update flags for the online books on the shelf and returns them keyed by
 * book id. loadUpdateFlags joins the ids of ONLINE books into one comma-separated string, sends a
 * single /Book/GetUpdateFlags request and maps each returned flag by its book id. execute calls
 * run(), which calls loadUpdateFlags, and onSuccess narrows the map. No progress dialog is shown,
 * and a failure shows a toast unless shouldToastError returns false.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.BookUpdateFlag;
import com.pelverix.task.TaskApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架在线书籍的更新标记（书籍与章节的最近更新时间），结果为 书籍ID -> 标记
 */
public class BookUpdateFlagTask extends BaseTask {
    protected String logTag = "BookUpdateFlagTask";
    private final List<Book> books;
    private boolean hasUpdate = false;

    public BookUpdateFlagTask(Context context, ArrayList<Book> books) {
        super(context);
        // A null list becomes an empty one, so loadUpdateFlags returns an empty map without any
        // request.
        this.books = books == null ? new ArrayList<Book>() : books;
    }

    @Override
    protected Object execute() throws Exception {
        return run();
    }

    protected Object run() throws Exception {
        return loadUpdateFlags();
    }

    protected Map<String, BookUpdateFlag> loadUpdateFlags() throws Exception {
        Map<String, BookUpdateFlag> map = new HashMap<String, BookUpdateFlag>();
        StringBuilder ids = new StringBuilder();
        for (Book b : books) {
            // Null entries, non-online books and books without an id are skipped. For example,
            // ONLINE "a", a local "b" and ONLINE "c" give "a,c".
            if (b != null && b.getBookType() == Book.BookType.ONLINE && b.getBookID() != null) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(b.getBookID());
            }
        }
        // With no online ids, no request is made and the empty map is the result.
        if (ids.length() == 0) {
            return map;
        }
        List<BookUpdateFlag> flags = TaskApi.get().fetch("/Book/GetUpdateFlags",
                TaskApi.params("bookIds", ids.toString()), new TypeToken<List<BookUpdateFlag>>() {
                }.getType());
        if (flags != null) {
            for (BookUpdateFlag f : flags) {
                // Flags without a book id are dropped, and a repeated id keeps the last flag.
                if (f != null && f.getBookId() != null) {
                    map.put(f.getBookId(), f);
                }
            }
        }
        return map;
    }

    protected boolean shouldToastError() {
        return true;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // The base handling runs first, then the toast. When getContext is null, no toast is
        // shown.
        super.onException(e);
        if (shouldToastError() && getContext() != null) {
            ToastUtil.show(getContext(), "更新检查失败");
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Map<String, BookUpdateFlag>) result);
    }

    protected void onSuccess(Map<String, BookUpdateFlag> flags) throws Exception {
        super.onSuccess(flags);
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }
}
