/*
 * Fetches the current user's weekly sign-in lucky draw result from the user API and hands the
 * PunchPrize to the typed onSuccess overload. When no user ID is set, it fails with a login prompt
 * before making any request.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.PunchPrize;

import api.UserApi;

/**
 * 签满一周后的抽奖结果（/User/FindSignLuckyDetail）
 */
public class PrizeDrawTask extends BaseTask {

    public PrizeDrawTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        String userId = TaskApi.currentUserId();
        if (userId.length() == 0) {
            throw new Exception("请先登录");
        }
        return UserApi.getInstance().findSignLuckyDetail(userId);
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((PunchPrize) result);
    }

    protected void onSuccess(PunchPrize prize) throws Exception {
        super.onSuccess(prize);
    }
}
