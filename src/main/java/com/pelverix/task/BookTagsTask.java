/*
 * Fetches the hot tag list, with no parameters, as a List<BookTag>. execute() makes the request,
 * and onSuccess(Object) casts the result and calls the typed overload, which a subclass can
 * override.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookTag;

import java.util.List;

/**
 * 热门标签
 */
public class BookTagsTask extends BaseTask {

    public BookTagsTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        return TaskApi.get().fetch("/Book/GetHotTags", TaskApi.params(), new TypeToken<List<BookTag>>() {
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
