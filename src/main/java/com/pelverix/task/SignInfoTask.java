/*
 * Fetches this week's sign-in details for the current user and passes the whole Result, not just
 * its data, to onSuccess. The user id used for the request is kept so getUserId can report it.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.Result;

import api.UserApi;

/**
 * 本周签到情况（/User/FindSignDetails），结果为整个 Result（含服务器时间）
 */
public class SignInfoTask extends BaseTask {
    private String userId;

    public SignInfoTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        userId = TaskApi.currentUserId();
        // An empty id means nobody is logged in, so the task fails with a prompt message before
        // calling the server.
        if (userId.length() == 0) {
            throw new Exception("请先登录");
        }
        return UserApi.getInstance().findSignDetails(userId);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Result<PunchWeek>) result);
    }

    protected void onSuccess(Result<PunchWeek> result) throws Exception {
        super.onSuccess(result);
    }

    public String getUserId() {
        // Before execute has run, the current id is read live instead.
        return userId != null ? userId : TaskApi.currentUserId();
    }
}
