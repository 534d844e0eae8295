/*
 * Logs a desktop web session in as the current account. execute sends the scanned session ID and
 * the user ID to the server's UserLogin URL through submitWithSessionCookie, also passing the
 * session ID. It returns the API's Boolean result to the typed overload.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import api.BaseApi;
import api.UserApi;

/**
 * 扫码登录电脑端：以扫到的会话 ID 把当前账号提交给网页登录地址（临时用户不可用）
 */
public class LoginBySidTask extends BaseTask {
    private final String sid;

    public LoginBySidTask(Context context, String sid) {
        super(context);
        this.sid = sid;
    }

    @Override
    protected Object execute() throws Exception {
        User user = UserManager.getUser();
        // Missing, ID-less or temporary accounts are rejected with a login prompt before any
        // request is made.
        if (user == null || StringUtil.isEmpty(user.getUserID()) || user.isTempUser()) {
            throw new Exception("请先登录");
        }
        String url = BaseApi.getServerUrl() + "/UserLogin";
        // The body is form-style text, for example "sid=abc&userId=42" for session "abc" and user
        // "42".
        String params = "sid=" + sid + "&userId=" + user.getUserID();
        return UserApi.getInstance().submitWithSessionCookie(url, params, sid);
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean ok) throws Exception {
        super.onSuccess(ok);
    }

    public String getSid() {
        return sid;
    }
}
