package com.pelverix.model;

import java.io.Serializable;

/**
 * Coupons (阅点) granted, and until when they are valid (ms).
 */
public class Coupon implements Serializable {

    private static final long serialVersionUID = 1L;

    private int coupon;
    private long endDate;

    public int getCoupon() { return coupon; }
    public void setCoupon(int coupon) { this.coupon = coupon; }
    public long getEndDate() { return endDate; }
    public void setEndDate(long endDate) { this.endDate = endDate; }
}
