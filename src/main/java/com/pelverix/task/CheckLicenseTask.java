/*
 * Asks the server whether this device ID is licensed. The result is a Boolean that is true only
 * when the server replies with an explicit true. Any exception from the request is caught and
 * turned into false, so the task completes with false instead of failing.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.service.SettingService;

/**
 * 授权检查：询问授权服务器，只有服务器明确答复 true 才算已授权；出错或拒绝都报告未授权
 */
public class CheckLicenseTask extends BaseTask {

    public CheckLicenseTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        try {
            Boolean licensed = TaskApi.get().fetch("/App/CheckLicense",
                    TaskApi.params("deviceId", SettingService.getDeviceId()), new TypeToken<Boolean>() {
                    }.getType());
            // Boolean.TRUE.equals treats a null reply as false.
            return Boolean.TRUE.equals(licensed);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean licensed) throws Exception {
        super.onSuccess(licensed);
    }
}
