/*
 * Sends the installed version code and version name to the server and passes the AppVersion reply
 * to the typed onSuccess(AppVersion).
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.AppVersion;
import com.pelverix.service.SettingService;

/**
 * 检查新版本
 */
public class CheckVersionTask extends BaseTask {

    public CheckVersionTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        return TaskApi.get().fetch("/App/CheckVersion", TaskApi.params(
                "versionCode", String.valueOf(SettingService.getVersionCode()),
                "versionName", SettingService.getVersionName()), new TypeToken<AppVersion>() {
        }.getType());
    }

    @Override
    protected boolean shouldShowDialog() {
        // Whether the dialog shows is decided by shouldShowProgress(), which returns true here. A
        // subclass can hide the dialog by overriding that one method instead of this one.
        return shouldShowProgress();
    }

    protected boolean shouldShowProgress() {
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((AppVersion) result);
    }

    protected void onSuccess(AppVersion version) throws Exception {
        super.onSuccess(version);
    }
}
