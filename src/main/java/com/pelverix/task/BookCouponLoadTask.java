/*
 * Requests a coupon for one book on behalf of the logged-in user. loadBookCoupon returns null with
 * no server call when no user or user ID is available; otherwise it passes the user ID, book ID
 * and a VIP free-time flag to UserApi.repairSign.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Coupon;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.UserManager;

import api.UserApi;

public class BookCouponLoadTask extends BaseTask{

    @Inject
    UserApi apiClient;

    private String bookId;
    private String userId;

    public BookCouponLoadTask(Context context, String bookId) {
        super(context);
        this.bookId=bookId;

    }
    protected Coupon loadBookCoupon()throws Exception{
        User userModel=UserManager.getUser();
        if (userModel==null){
            return null;
        }
        userId=userModel.getUserID();
        if (StringUtil.isEmpty(userId)){
            return null;
        }
        boolean useFreeBook=false;
        VipInfo vipInfo= UserManager.getVipInfo();
        // The flag is true only when VIP info exists and its free time is greater than zero.
        useFreeBook=vipInfo!=null&&vipInfo.getVipFreeTime()>0;
        return apiClient.repairSign(userId,bookId,useFreeBook);
    }

    @Override
    protected Object execute() throws Exception{
        return loadBookCoupon();
    }

    /**
     * Set only after loadBookCoupon has found a user; null before that.
     */
    public String getUserId() {
        return userId;
    }
}
