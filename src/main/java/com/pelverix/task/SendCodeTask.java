/*
 * Requests an SMS verification code for a phone number together with a device id; the server's
 * Boolean reply becomes the result passed to onSuccess.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * 发送短信验证码（SendValidCode）
 */
public class SendCodeTask extends BaseTask {
    private final String phone;
    private final String deviceId;

    public SendCodeTask(Context context, String phone, String deviceId) {
        super(context);
        this.phone = phone;
        this.deviceId = deviceId;
    }

    @Override
    protected Object execute() throws Exception {
        // The argument order is device id first, then phone.
        return UserApi.getInstance().sendValidCode(deviceId, phone);
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean sent) throws Exception {
        super.onSuccess(sent);
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the same value as getPhone.
     */
    public String getMobile() {
        return phone;
    }
}
