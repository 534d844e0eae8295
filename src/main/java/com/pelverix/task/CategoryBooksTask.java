/*
 * Loads one page of books in a category as a CategoryBooks object, filtered by tag, charge type,
 * writing status and sort order. Every filter is sent as a string. Enums are sent by their
 * constant names, unset enums as empty strings, and the category and page index through
 * String.valueOf.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.Order;
import com.pelverix.enums.WritingStatus;
import com.pelverix.model.CategoryBooks;

/**
 * 分类详情的书（带筛选：子标签、收费类型、连载状态、排序），第一页同时带回标签
 */
public class CategoryBooksTask extends BaseTask {
    /**
     * The category ID is held as an Object, so any ID type can be passed. A null value becomes the
     * text "null" through String.valueOf.
     */
    private final Object categoryId;
    private final String tagId;
    private final BookRechargeType rechargeType;
    private final WritingStatus writingStatus;
    private final Order order;
    private final int pageIndex;

    public CategoryBooksTask(Context context, Object categoryId, String tagId, BookRechargeType rechargeType,
                             WritingStatus writingStatus, Order order, int pageIndex) {
        super(context);
        this.categoryId = categoryId;
        this.tagId = tagId;
        this.rechargeType = rechargeType;
        this.writingStatus = writingStatus;
        this.order = order;
        this.pageIndex = pageIndex;
    }

    /**
     * Turns an unset filter into an empty string instead of null. For example, a null order gives
     * "" and Order X gives "X".
     */
    private static String name(Enum<?> e) {
        return e == null ? "" : e.name();
    }

    @Override
    protected Object execute() throws Exception {
        // tagId is passed as given and may be null, unlike the enum filters.
        return TaskApi.get().fetch("/Book/GetCategoryBooks", TaskApi.params(
                "categoryId", String.valueOf(categoryId), "tagId", tagId, "rechargeType", name(rechargeType),
                "writingStatus", name(writingStatus), "order", name(order), "pageIndex", String.valueOf(pageIndex)),
                new TypeToken<CategoryBooks>() {
                }.getType());
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((CategoryBooks) result);
    }

    protected void onSuccess(CategoryBooks books) throws Exception {
        super.onSuccess(books);
    }

    /**
     * Lets the success handler tell which page a result belongs to.
     */
    public int getPageIndex() {
        return pageIndex;
    }
}
