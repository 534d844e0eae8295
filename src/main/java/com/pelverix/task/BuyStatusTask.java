/*
 * Asks the server whether the current account owns a book and, if it does, records that in
 * BookExtraInfoDao for the same account. The Boolean answer goes to the typed onSuccess(Boolean).
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookExtraInfoDao;

/**
 * 查询整本书是否已购买：询问服务器该账户的购买，已购买时为该账户记下
 */
public class BuyStatusTask extends BaseTask {
    private final String bookId;
    @Inject
    BookExtraInfoDao bookExtraInfoDao;

    public BuyStatusTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object execute() throws Exception {
        // Purchases are per account, so with no user ID the task returns false without making a
        // request.
        if (TaskApi.currentUserId().length() == 0) {
            return false;
        }
        Boolean bought = TaskApi.get().fetch("/Book/GetBuyStatus", TaskApi.params("bookId", bookId),
                new TypeToken<Boolean>() {
                }.getType());
        // A null reply counts as false. A false answer never clears a mark that was written
        // earlier; the local record is only ever added.
        boolean b = bought != null && bought;
        if (b) {
            bookExtraInfoDao.markBought(bookId, TaskApi.currentUserId());
        }
        return b;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean bought) throws Exception {
        super.onSuccess(bought);
    }

    public String getBookId() {
        return bookId;
    }
}
