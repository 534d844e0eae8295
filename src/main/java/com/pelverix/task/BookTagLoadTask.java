/*
 * Loads the tags under one category from the server, filtered by a parent tag ID. execute()
 * fetches a List<BookTag> through TaskApi, then onSuccess(Object) casts it and forwards it to the
 * typed onSuccess(List<BookTag>), which a subclass can override to use the tags.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookTag;

import java.util.List;

/**
 * 一个分类下的标签
 */
public class BookTagLoadTask extends BaseTask {
    private final String parentTagId;
    private final String categoryId;

    public BookTagLoadTask(Context context, String parentTagId, String categoryId) {
        super(context);
        this.parentTagId = parentTagId;
        this.categoryId = categoryId;
    }

    @Override
    protected Object execute() throws Exception {
        // The anonymous TypeToken subclass gives fetch the full generic type List<BookTag>, which
        // a plain List.class could not express.
        return TaskApi.get().fetch("/Book/GetCategoryTags", TaskApi.params("categoryId", categoryId,
                "parentTagId", parentTagId), new TypeToken<List<BookTag>>() {
        }.getType());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<BookTag>) result);
    }

    protected void onSuccess(List<BookTag> tags) throws Exception {
        super.onSuccess(tags);
    }
}
