/*
 * Describes one coupon entry in the wallet: its id, its amount, where it came from, its creation
 * time as text and its end as a long.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A coupon (阅点) entry of the wallet.
 */
public class VouchersDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int coupon;
    private String source;
    private String createTime;
    /**
     * Kept as a long number, unlike createTime, which is a string, so the two are read in
     * different ways.
     */
    private long endDate;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getCoupon() { return coupon; }
    public void setCoupon(int coupon) { this.coupon = coupon; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public long getEndDate() { return endDate; }
    public void setEndDate(long endDate) { this.endDate = endDate; }
}
