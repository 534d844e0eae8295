/*
 * Describes one day slot for a user: the date as text, a type code, a vip flag, a coupon count and
 * a future flag.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * One day of the sign-in week (signDate yyyyMMdd); future is set for days after today.
 */
public class Punch implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String signDate;
    private int signType;
    private boolean vipSign;
    private int coupon;
    private boolean future;

    /**
     * Only user, date and type are set here; vipSign and future start false and coupon starts at 0
     * until their setters run. The class declares only this constructor, so every Punch needs
     * these three values up front.
     */
    public Punch(String userId, String signDate, int signType) {
        this.userId = userId;
        this.signDate = signDate;
        this.signType = signType;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getSignDate() { return signDate; }
    public void setSignDate(String signDate) { this.signDate = signDate; }
    public int getSignType() { return signType; }
    public void setSignType(int signType) { this.signType = signType; }
    public boolean isVipSign() { return vipSign; }
    public void setVipSign(boolean vipSign) { this.vipSign = vipSign; }
    public int getCoupon() { return coupon; }
    public void setCoupon(int coupon) { this.coupon = coupon; }
    public boolean isFuture() { return future; }
    public void setFuture(boolean future) { this.future = future; }
}
