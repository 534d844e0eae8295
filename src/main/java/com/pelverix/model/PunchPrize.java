/*
 * Holds a prize name, a coupon amount and an end date stored as a long.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * The prize of a sign-in.
 */
public class PunchPrize implements Serializable {

    private static final long serialVersionUID = 1L;

    private String prizeName;
    private int coupon;
    /**
     * A long whose unit this class does not fix; it is 0 when unset.
     */
    private long endDate;

    public String getPrizeName() { return prizeName; }
    public void setPrizeName(String prizeName) { this.prizeName = prizeName; }
    public int getCoupon() { return coupon; }
    public void setCoupon(int coupon) { this.coupon = coupon; }
    public long getEndDate() { return endDate; }
    public void setEndDate(long endDate) { this.endDate = endDate; }
}
