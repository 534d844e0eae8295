/*
 * Fetches one page of book series for a source type from the server and decodes the reply into a
 * BookSeries. The user ID is the current user's after setMine(true); otherwise it is whatever
 * setUserId stored. Both setters must therefore run before the task executes.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.SourceType;
import com.pelverix.model.BookSeries;

/**
 * 书单（收藏的 / 创建的），分页；setMine 为 true 时是自己的书单，否则是 setUserId 指定用户的
 */
public class LoadSpecialBooksTask extends BaseTask {
    private final int page;
    private final SourceType sourceType;
    private boolean mine = false;
    private String userId;

    public LoadSpecialBooksTask(Context context, int page, SourceType sourceType) {
        super(context);
        this.page = page;
        // A null source type falls back to Collect, so sourceType.name() in execute always has a
        // value to work on.
        this.sourceType = sourceType == null ? SourceType.Collect : sourceType;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Object execute() throws Exception {
        // no user: the public lists
        String uid = mine ? TaskApi.currentUserId() : userId;
        // The page number is sent exactly as given to the constructor, and getPage returns that
        // same number.
        return TaskApi.get().fetch("/Book/GetBookSeries", TaskApi.params("userId", uid,
                "sourceType", sourceType.name(), "page", String.valueOf(page)), new TypeToken<BookSeries>() {
        }.getType());
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((BookSeries) result);
    }

    protected void onSuccess(BookSeries series) throws Exception {
        super.onSuccess(series);
    }

    public int getPage() {
        return page;
    }
}
