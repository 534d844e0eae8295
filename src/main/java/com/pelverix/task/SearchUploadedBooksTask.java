/*
 * Asks the server for the current user's uploaded books that match the keyword and hands the
 * returned list to onSuccess; the keyword is kept and exposed through getKeyword.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.List;

import api.UserApi;

/**
 * 按关键字搜索我上传的书
 */
public class SearchUploadedBooksTask extends BaseTask {
    private final String keyword;

    public SearchUploadedBooksTask(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    @Override
    protected Object execute() throws Exception {
        // The user id is read when the task runs, not when it is built.
        return UserApi.getInstance().getUploadBooksByKeyWords(TaskApi.currentUserId(), keyword);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<Book>) result);
    }

    protected void onSuccess(List<Book> books) throws Exception {
        super.onSuccess(books);
    }

    public String getKeyword() {
        return keyword;
    }
}
