/*
 * Fetches any user's profile from /User/GetUserInfo through TaskApi. When the id is the saved
 * user's, the returned gold and coupon values are copied into the saved user and saved. The
 * fetched user, not the saved one, is the result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/**
 * 读取指定用户的资料（是当前用户时也更新保存的余额）
 */
public class UserInfoTask extends BaseTask {
    private final String userId;

    public UserInfoTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected Object execute() throws Exception {
        // TaskApi.params already adds the current user's id as userId, and passing userId here
        // replaces it with the requested id.
        User user = TaskApi.get().fetch("/User/GetUserInfo", TaskApi.params("userId", userId),
                new TypeToken<User>() {
                }.getType());
        User current = UserManager.getUser();
        // 当前用户保存的余额随之更新
        if (user != null && current != null && userId != null && userId.equals(current.getUserID())) {
            // Both values are copied unconditionally, unlike syncBalance, which keeps the old
            // value for a missing key. A null profile or a different user id skips this save.
            current.setAndroidGoldNum(user.getAndroidGoldNum());
            current.setCoupon(user.getCoupon());
            UserManager.saveLoginUser(current);
        }
        return user;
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
