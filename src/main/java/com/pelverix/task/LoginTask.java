/*
 * Logs in with a user name and password. A non-null user is saved through UserManager inside
 * execute, so it is already stored before any callback runs. The result then passes to
 * onUserLoaded, which subclasses override.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import api.UserApi;

/**
 * 账号密码登录（ValidateUser），成功后保存登录用户；结果经 onUserLoaded 交给调用方
 */
public class LoginTask extends BaseTask {
    private final String userName;
    private final String password;

    public LoginTask(Context context, String userName, String password) {
        super(context);
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected Object execute() throws Exception {
        User user = UserApi.getInstance().login(userName, password);
        if (user != null) {
            UserManager.saveLoginUser(user);
        }
        return user;
    }

    @Override
    protected boolean shouldShowDialog() {
        // The dialog decision is routed through shouldShowProgress, which returns true here.
        // Subclasses override shouldShowProgress to log in without a dialog.
        return shouldShowProgress();
    }

    protected boolean shouldShowProgress() {
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        // When the login API returns null, nothing is saved and onUserLoaded receives null.
        onUserLoaded((User) result);
    }

    /** 登录得到的用户（已保存） */
    protected void onUserLoaded(User user) throws Exception {
        super.onSuccess(user);
    }

    protected void showToast(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    public String getUserName() {
        return userName;
    }
}
