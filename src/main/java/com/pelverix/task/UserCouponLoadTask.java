/*
 * Performs the sign call for the logged-in user through UserApi.sign and returns the resulting
 * Coupon. A missing user or user ID gives a null result with no server call. The user ID that was
 * used is kept for getUserId.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Coupon;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import api.UserApi;

public class UserCouponLoadTask extends BaseTask{

    @Inject
    UserApi apiClient;

    private String userId;

    public UserCouponLoadTask(Context context) {
        super(context);
    }
    protected Coupon loadUserCoupon()throws Exception{
        User userModel=UserManager.getUser();
        if (userModel==null){
            return null;
        }
        userId=userModel.getUserID();
        if (StringUtil.isEmpty(userId)){
            return null;
        }
        return apiClient.sign(userId);
    }

    @Override
    protected Object execute() throws Exception{
        return loadUserCoupon();
    }

    public String getUserId() {
        return userId;
    }
}
