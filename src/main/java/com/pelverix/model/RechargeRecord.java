/*
 * Keeps one order's id, user, gold amount, price, pay channel code, notice status code and
 * creation time.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A recharge order kept on the device until the server confirms it (noticeStatus).
 */
public class RechargeRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String userId;
    /**
     * Int count of gold; the setter checks no bound.
     */
    private int goldNum;
    /**
     * A float, so prices with cents may not be held exactly: 0.1f, for example, is not exactly one
     * tenth, so take care when comparing or summing.
     */
    private float price;
    private int payChannel;
    /**
     * An int code, 0 until set; this class does not define which values it takes.
     */
    private int noticeStatus;
    private long createTime;

    public RechargeRecord() {
    }

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getGoldNum() { return goldNum; }
    public void setGoldNum(int goldNum) { this.goldNum = goldNum; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public int getPayChannel() { return payChannel; }
    public void setPayChannel(int payChannel) { this.payChannel = payChannel; }
    public int getNoticeStatus() { return noticeStatus; }
    public void setNoticeStatus(int noticeStatus) { this.noticeStatus = noticeStatus; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
}
