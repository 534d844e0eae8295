/*
 * Searches VIP books by keyword one page at a time. execute sends the request type, keyword and
 * page index to the search endpoint and decodes the reply as a list of BookItem. onSuccess(Object)
 * casts that result and forwards it to the typed overload, which subclasses override to receive
 * the books.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

/**
 * VIP 专区按关键字搜书（分页）
 */
public class KeyWordSearchTask extends BaseTask {
    private final VIPReqType reqType;
    private final String keyWord;
    private final int pageIndex;

    public KeyWordSearchTask(Context context, VIPReqType reqType, String keyWord, int pageIndex) {
        super(context);
        this.reqType = reqType;
        this.keyWord = keyWord;
        this.pageIndex = pageIndex;
    }

    @Override
    protected Object execute() throws Exception {
        // A null request type is sent as an empty type parameter instead of calling name() on
        // null. The anonymous TypeToken subclass carries the full List<BookItem> generic type for
        // decoding.
        return TaskApi.get().fetch("/Book/SearchVipBooks", TaskApi.params(
                "type", reqType == null ? "" : reqType.name(), "keyWord", keyWord,
                "pageIndex", String.valueOf(pageIndex)), new TypeToken<List<BookItem>>() {
        }.getType());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<BookItem>) result);
    }

    protected void onSuccess(List<BookItem> books) throws Exception {
        super.onSuccess(books);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getKeyWord() {
        return keyWord;
    }
}
