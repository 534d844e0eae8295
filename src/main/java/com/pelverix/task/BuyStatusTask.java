package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;

/**
 * 查询整本书是否已购买：本地标记优先，否则询问服务器并记下结果
 */
public class BuyStatusTask extends BaseTask {
    private final String bookId;

    public BuyStatusTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object execute() throws Exception {
        if (PathUtil.readBuyFlag(bookId)) {
            return true;
        }
        if (TaskApi.currentUserId().length() == 0) {
            return false;
        }
        Boolean bought = TaskApi.get().fetch("/Book/GetBuyStatus", TaskApi.params("bookId", bookId),
                new TypeToken<Boolean>() {
                }.getType());
        boolean b = bought != null && bought;
        if (b) {
            PathUtil.saveBuyFlag(bookId, true);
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
