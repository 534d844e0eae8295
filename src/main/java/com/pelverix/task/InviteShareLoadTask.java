/*
 * Builds the invite page address for the signed-in user and tries to shorten it through UserApi.
 * It returns the short link, or the long address, as a String. Without a user ID it fails with an
 * exception before any request is made.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;

import api.BaseApi;
import api.UserApi;

/**
 * 邀请分享链接：邀请页地址经短链接口转换，转换失败时用原地址
 */
public class InviteShareLoadTask extends BaseTask {

    public InviteShareLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        String userId = TaskApi.currentUserId();
        if (StringUtil.isEmpty(userId)) {
            throw new Exception("请先登录");
        }
        // The user ID goes into the page's query string, so each account gets its own link.
        String longUrl = BaseApi.getServerUrl() + "/WebResource/page/invite/index.html?userId=" + userId;
        try {
            String url = UserApi.getInstance().getShareUrl(longUrl);
            // An empty reply or any exception from the shortening call falls back to the long
            // address, so a missing login is the only failure.
            return StringUtil.isEmpty(url) ? longUrl : url;
        } catch (Exception e) {
            return longUrl;
        }
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((String) result);
    }

    protected void onSuccess(String url) throws Exception {
        super.onSuccess(url);
    }
}
