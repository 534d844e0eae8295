/*
 * Refreshes the logged-in user's VIP info from the server and stores it in UserManager. The task's
 * own result is always null, so callers read the stored VIP info once the task succeeds.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.util.UserManager;

import api.UserApi;

/**
 * 重新读取当前用户的 VIP 信息（/Api/User/GetUserVip）并保存，结果为空，调用方再读 UserManager.getVipInfo()
 */
public class LoadVipTask extends BaseTask {

    public LoadVipTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        User user = UserManager.getUser();
        // With no user, or an empty user ID, the task ends quietly without sending a request.
        if (user == null || user.getUserID() == null || user.getUserID().length() == 0) {
            return null;
        }
        // Temporary accounts are queried with the Temp user type and all others with Normal.
        UserExtraInfo info = UserApi.getInstance().getUserVip(user.getUserID(),
                user.isTempUser() ? UserType.Temp : UserType.Normal);
        // A reply without VIP info leaves the stored value untouched.
        if (info != null && info.getVipInfo() != null) {
            UserManager.setVipInfo(info.getVipInfo());
        }
        return null;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Void) result);
    }

    protected void onSuccess(Void nothing) throws Exception {
        super.onSuccess(nothing);
    }
}
