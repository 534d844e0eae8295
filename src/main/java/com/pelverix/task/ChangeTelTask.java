/*
 * Changes the bound phone number. execute() passes the old number, the new number and the code to
 * UserApi.changeTel, and its Boolean reply goes to the typed onSuccess(Boolean). The two getters
 * let the success handler see which numbers were involved in the change.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * 更换绑定的手机号（ChangeTel）
 */
public class ChangeTelTask extends BaseTask {
    private final String oldTel;
    private final String newTel;
    private final String code;

    public ChangeTelTask(Context context, String oldTel, String newTel, String code) {
        super(context);
        this.oldTel = oldTel;
        this.newTel = newTel;
        this.code = code;
    }

    @Override
    protected Object execute() throws Exception {
        return UserApi.getInstance().changeTel(oldTel, newTel, code);
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean ok) throws Exception {
        super.onSuccess(ok);
    }

    public String getOldTel() {
        return oldTel;
    }

    public String getNewTel() {
        return newTel;
    }
}
