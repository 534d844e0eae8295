/*
 * Asks the user API for the accounts seen on this device and passes the returned list, unchanged,
 * through onSuccess(Object) to the typed List<User> overload.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.User;

import java.util.List;

import api.UserApi;

/**
 * 本设备登录过的账号（getUsersByIdfa）
 */
public class LoadUsersTask extends BaseTask {

    public LoadUsersTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        return UserApi.getInstance().getUsersByIdfa();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<User>) result);
    }

    protected void onSuccess(List<User> users) throws Exception {
        super.onSuccess(users);
    }
}
