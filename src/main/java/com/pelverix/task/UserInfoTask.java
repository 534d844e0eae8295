package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;

/**
 * 读取指定用户的资料
 */
public class UserInfoTask extends BaseTask {
    private final String userId;

    public UserInfoTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected Object execute() throws Exception {
        return TaskApi.get().fetch("/User/GetUserInfo", TaskApi.params("userId", userId),
                new TypeToken<User>() {
                }.getType());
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
