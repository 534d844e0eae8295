/*
 * Fetches the saved user's gold and coupon balance from the server and writes any returned values
 * back into the saved login user. The static syncBalance does the work, and UserInfoLoadTask also
 * calls it directly. execute runs it for the stored userId, and onSuccess narrows the result to
 * User.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.Map;

import api.UserApi;

/**
 * 同步当前用户的金币与代金券余额（/User/FindBalance），写回保存的登录用户
 */
public class SyncUserGoldNumTask extends BaseTask {
    private final String userId;

    public SyncUserGoldNumTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    /** 取服务器余额并更新保存的用户；不是当前用户时只返回 null */
    public static User syncBalance(String userId) throws Exception {
        User user = UserManager.getUser();
        // Only the saved current user is ever updated. An empty id, no saved user or a different
        // id returns null without any network call.
        if (StringUtil.isEmpty(userId) || user == null || !userId.equals(user.getUserID())) {
            return null;
        }
        Map<String, Integer> balance = UserApi.getInstance().getBalance(userId);
        // A null map leaves the user unsaved but still returns it. A missing key keeps that
        // field's old value, so a map holding only coupon changes only the coupon.
        if (balance != null) {
            Integer gold = balance.get("androidGoldNum");
            Integer coupon = balance.get("coupon");
            if (gold != null) {
                user.setAndroidGoldNum(gold);
            }
            if (coupon != null) {
                user.setCoupon(coupon);
            }
            UserManager.saveLoginUser(user);
        }
        return user;
    }

    @Override
    protected Object execute() throws Exception {
        return syncBalance(userId);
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
