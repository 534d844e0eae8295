/*
 * Fetches a SpecialBookExtraInfo for one book ID from the server. onSuccess(Object) only casts the
 * result and forwards it, so a subclass overrides the typed onSuccess(SpecialBookExtraInfo) to use
 * the data.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SpecialBookExtraInfo;

/**
 * 上传书籍的打赏统计（人数、金币）
 */
public class ExtraInfoTask extends BaseTask {
    private final String bookId;

    public ExtraInfoTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object execute() throws Exception {
        return TaskApi.get().fetch("/Book/GetBookExtraInfo", TaskApi.params("bookId", bookId),
                new TypeToken<SpecialBookExtraInfo>() {
                }.getType());
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((SpecialBookExtraInfo) result);
    }

    protected void onSuccess(SpecialBookExtraInfo info) throws Exception {
        super.onSuccess(info);
    }
}
