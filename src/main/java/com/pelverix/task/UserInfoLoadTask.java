/*
 * Reloads the current user's balance through SyncUserGoldNumTask.syncBalance. When useFreeTraffic
 * allows it and there is no network, it returns the saved user without a request instead.
 * onSuccess narrows the result to User, which may be null when userId is not the saved user's id.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.NetworkUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/**
 * 重新载入当前用户的余额，结果为更新后的用户（无网络且允许省流量时直接用保存的用户）
 */
public class UserInfoLoadTask extends BaseTask {
    private final String userId;

    public UserInfoLoadTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected Object execute() throws Exception {
        // Offline with the fallback on, the saved user is returned even if userId names someone
        // else, whereas syncBalance would return null in that case.
        if (useFreeTraffic() && !NetworkUtil.isAvailable(getContext())) {
            return UserManager.getUser();
        }
        return SyncUserGoldNumTask.syncBalance(userId);
    }

    /** 为 true 时没有网络就用本地保存的用户 */
    protected boolean useFreeTraffic() {
        // Returning false here makes the server sync run even without a network.
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((User) result);
    }

    protected void onSuccess(User user) throws Exception {
        super.onSuccess(user);
    }

    public String getUserId() {
        return userId;
    }
}
