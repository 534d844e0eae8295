/*
 * Loads the big categories, each with its sub-categories, through BookCommunityApi and passes the
 * list to the typed onSuccess(List<BigCategory>). A new BookCommunityApi is created on each run of
 * execute().
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.BigCategory;

import java.util.List;

import api.BookCommunityApi;

/**
 * 书库分类（大分类及其小分类）
 */
public class CategoryLoadTask extends StateViewsTask {

    public CategoryLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        return new BookCommunityApi().getCategories();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<BigCategory>) result);
    }

    protected void onSuccess(List<BigCategory> categories) throws Exception {
        super.onSuccess(categories);
    }
}
