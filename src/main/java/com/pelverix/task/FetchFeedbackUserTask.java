/*
 * Reads the current user from UserManager in the background step and hands that user's ID to the
 * typed onSuccess(String). The checks run before any use of the ID, so a caller never receives an
 * empty ID.
 */
package com.pelverix.task;

import android.accounts.OperationCanceledException;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/**
 * 反馈前取得当前用户 ID：没有登录（或 allowTemp 为 false 时为临时用户）则抛出 OperationCanceledException
 */
public class FetchFeedbackUserTask extends BaseTask {
    private final boolean allowTemp;

    public FetchFeedbackUserTask(Context context, boolean allowTemp) {
        super(context);
        this.allowTemp = allowTemp;
    }

    @Override
    protected Object execute() throws Exception {
        User user = UserManager.getUser();
        // For example, a temporary user passes when allowTemp is true and fails when it is false.
        // With no user at all, both settings fail.
        if (user == null || StringUtil.isEmpty(user.getUserID()) || (!allowTemp && user.isTempUser())) {
            throw new OperationCanceledException("请先登录");
        }
        return user.getUserID();
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((String) result);
    }

    protected void onSuccess(String userId) throws Exception {
        super.onSuccess(userId);
    }
}
