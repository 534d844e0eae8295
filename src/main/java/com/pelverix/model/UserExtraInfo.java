/*
 * Bundles the user's VIP state with a coupon count; vipInfo stays null and coupon stays 0 until
 * they are set.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Extra account data: the user's VIP state.
 */
public class UserExtraInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private VipInfo vipInfo;
    private int coupon;

    public VipInfo getVipInfo() { return vipInfo; }
    public void setVipInfo(VipInfo vipInfo) { this.vipInfo = vipInfo; }
    public int getCoupon() { return coupon; }
    public void setCoupon(int coupon) { this.coupon = coupon; }
}
