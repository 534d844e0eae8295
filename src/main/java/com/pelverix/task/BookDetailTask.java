/*
 * Fetches the text behind a share URL with a GET through the shared task API and returns it
 * trimmed. An empty URL or a null reply gives null without error.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;

import api.BaseApi;

/**
 * 取得书籍详情页的分享内容（分享卡片二维码所用的文本）
 */
public class BookDetailTask extends BaseTask {
    private final String url;

    public BookDetailTask(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected Object execute() throws Exception {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        String text = TaskApi.get().doGet(BaseApi.formatUrl(url), String.class);
        // Trimming removes leading and trailing whitespace, including line breaks, from the reply.
        return text == null ? null : text.trim();
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((String) result);
    }

    protected void onSuccess(String content) throws Exception {
        super.onSuccess(content);
    }

    public String getUrl() {
        return url;
    }
}
