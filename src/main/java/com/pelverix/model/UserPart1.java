/*
 * Holds one user's balance under that user's id: a gold count and a coupon count. Both are plain
 * ints that start at 0 and change only through their setters.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * The user's balance: gold and coupons.
 */
public class UserPart1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userID;
    private int androidGoldNum;
    private int coupon;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public int getAndroidGoldNum() { return androidGoldNum; }
    public void setAndroidGoldNum(int androidGoldNum) { this.androidGoldNum = androidGoldNum; }
    public int getCoupon() { return coupon; }
    public void setCoupon(int coupon) { this.coupon = coupon; }
}
