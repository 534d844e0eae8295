/*
 * Saves the given reading-preference id through SaveHobbyTask.saveHobby and reports its Boolean
 * result, which onSuccess narrows.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

/**
 * 没有选过阅读偏好时设置默认偏好（本地，已登录时也存到服务器）
 */
public class UserHobbyTask extends BaseTask {
    private final int hobbyId;
    /**
     * False by default, so shouldShowDialog asks for the dialog unless setSilent(true) has been
     * called.
     */
    private boolean silent = false;

    public UserHobbyTask(Context context, int hobbyId) {
        super(context);
        this.hobbyId = hobbyId;
    }

    @Override
    protected Object execute() throws Exception {
        return SaveHobbyTask.saveHobby(hobbyId);
    }

    @Override
    protected boolean shouldShowDialog() {
        return !silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean saved) throws Exception {
        super.onSuccess(saved);
    }
}
