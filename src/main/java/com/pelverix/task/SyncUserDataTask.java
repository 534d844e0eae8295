package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.util.UserManager;

import api.UserApi;

/**
 * 同步用户数据：余额与 VIP 信息
 */
public class SyncUserDataTask extends BaseTask {

    public SyncUserDataTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        User user = UserManager.getUser();
        if (user == null || StringUtil.isEmpty(user.getUserID())) {
            return false;
        }
        SyncUserGoldNumTask.syncBalance(user.getUserID());
        UserExtraInfo info = UserApi.getInstance().getUserVip(user.getUserID(),
                user.isTempUser() ? UserType.Temp : UserType.Normal);
        if (info != null && info.getVipInfo() != null) {
            UserManager.setVipInfo(info.getVipInfo());
        }
        return true;
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean synced) throws Exception {
        super.onSuccess(synced);
    }
}
