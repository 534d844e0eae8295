/*
 * Fetches one page of the current user's uploaded books, 25 per page. The list is handed to
 * onBooksLoaded rather than to a typed onSuccess overload, so subclasses override onBooksLoaded to
 * receive it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.List;

/**
 * 我上传的书（每页 25 本），结果经 onBooksLoaded 交给调用方
 */
public class LoadUploadedBooksTask extends BaseTask {
    public static final int PAGE_SIZE = 25;
    private final int page;

    public LoadUploadedBooksTask(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    protected Object execute() throws Exception {
        String userId = TaskApi.currentUserId();
        // An empty user ID means nobody is logged in, so the task fails with a login prompt before
        // sending any request.
        if (userId.length() == 0) {
            throw new Exception("请先登录");
        }
        return TaskApi.get().fetch("/User/GetUploadBooks", TaskApi.params("page", String.valueOf(page),
                "pageSize", String.valueOf(PAGE_SIZE)), new TypeToken<List<Book>>() {
        }.getType());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onBooksLoaded((List<Book>) result);
    }

    protected void onBooksLoaded(List<Book> books) throws Exception {
        super.onSuccess(books);
    }

    public int getPage() {
        return page;
    }
}
