/*
 * Loads the saved reader style and falls back to a fresh default ReaderStyle when none is saved or
 * the DAO was not injected. Because of that fallback, execute never returns null.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao2;

/**
 * 读取保存的阅读样式，没有保存过时用默认样式
 */
public class LoadReaderStyleTask extends BaseTask {
    @Inject
    BookDao2 bookDao2;

    public LoadReaderStyleTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        ReaderStyle style = bookDao2 == null ? null : bookDao2.getReaderStyle();
        return style != null ? style : new ReaderStyle();
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((ReaderStyle) result);
    }

    protected void onSuccess(ReaderStyle style) throws Exception {
        super.onSuccess(style);
    }
}
