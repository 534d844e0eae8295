package com.pelverix.task;

import android.content.Context;
import android.view.ViewGroup;

import com.pelverix.base.BaseTask;
import com.pelverix.model.BigCategory;

import java.util.List;

import api.BookCommunityApi;

/**
 * 书库分类（大分类及其小分类）
 */
public class CategoryLoadTask extends BaseTask {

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

    private TaskStateViews stateViews;

    private TaskStateViews states() {
        if (stateViews == null) {
            stateViews = new TaskStateViews(getContext());
        }
        return stateViews;
    }

    public void setEmptyView(int iconRes, String title, String desc, boolean showRetry) {
        states().setEmptyView(iconRes, title, desc, showRetry);
    }

    public void showEmptyView(ViewGroup container) {
        states().showEmptyView(container);
    }

    public void showErrorView(ViewGroup container, Exception e) {
        states().showErrorView(container, e);
    }

    public void hideEmptyView() {
        states().hideEmptyView();
    }

    public void hideErrorView() {
        states().hideErrorView();
    }

    public void hideStateViews() {
        states().hideAll();
    }
}
