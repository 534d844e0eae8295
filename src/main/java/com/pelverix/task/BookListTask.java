/*
 * Requests one page of a book list from /Book/GetBookList and parses it into a BookItemResult. The
 * request type object supplies two parameters. source is its class's simple name, and type is its
 * enum constant name or its String.valueOf text.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.model.BookItemResult;

/**
 * 分页书单（VIP 专区、频道更多/排行、详情页相关书）：请求类型可以是枚举或其它类型对象
 */
public class BookListTask extends StateViewsTask {
    private final Object reqType;
    private final String keyWord;
    private final int pageIndex;

    public BookListTask(Context context, Object reqType, String keyWord, int pageIndex) {
        super(context);
        this.reqType = reqType;
        this.keyWord = keyWord;
        this.pageIndex = pageIndex;
    }

    @Override
    protected Object execute() throws Exception {
        // A null request type sends an empty source and the text "null" as type, since
        // String.valueOf gives "null" for a null object.
        String source = reqType == null ? "" : reqType.getClass().getSimpleName();
        String type = reqType instanceof Enum ? ((Enum<?>) reqType).name() : String.valueOf(reqType);
        return TaskApi.get().fetch("/Book/GetBookList", TaskApi.params("source", source, "type", type,
                "keyWord", keyWord, "pageIndex", String.valueOf(pageIndex)), new TypeToken<BookItemResult>() {
        }.getType());
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((BookItemResult) result);
    }

    protected void onSuccess(BookItemResult result) throws Exception {
        super.onSuccess(result);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public Object getReqType() {
        return reqType;
    }
}
