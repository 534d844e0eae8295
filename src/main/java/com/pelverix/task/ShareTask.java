package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;

/**
 * 添加书签：把当前阅读位置与页面文字保存到服务器
 */
public class ShareTask extends BaseTask {
    private final ReadRecord record;
    private final String bookId;
    private final String chapterTitle;
    private final String content;

    public ShareTask(Context context, ReadRecord record, String bookId, String chapterTitle, String content) {
        super(context);
        this.record = record;
        this.bookId = bookId;
        this.chapterTitle = chapterTitle;
        this.content = content;
    }

    @Override
    protected Object execute() throws Exception {
        if (record == null) {
            throw new Exception("没有阅读位置");
        }
        Boolean ok = TaskApi.get().fetch("/User/AddBookmark", TaskApi.params("bookId", bookId,
                "chapterIndex", String.valueOf(record.getChapterIndex()),
                "pageStartShowableIndex", String.valueOf(record.getPageStartShowableIndex()),
                "pageStartIndexOfShowable", String.valueOf(record.getPageStartIndexOfShowable()),
                "chapterTitle", chapterTitle, "content", content), new TypeToken<Boolean>() {
        }.getType());
        return ok != null && ok;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean saved) throws Exception {
        super.onSuccess(saved);
    }
}
