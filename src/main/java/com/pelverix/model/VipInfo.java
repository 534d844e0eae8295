package com.pelverix.model;

import java.io.Serializable;

/**
 * A user's VIP state: seconds of VIP time left (0 or less: not VIP) and the end date.
 */
public class VipInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userID;
    private long vipFreeTime;
    private String vipEndDate;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public long getVipFreeTime() { return vipFreeTime; }
    public void setVipFreeTime(long vipFreeTime) { this.vipFreeTime = vipFreeTime; }
    public String getVipEndDate() { return vipEndDate; }
    public void setVipEndDate(String vipEndDate) { this.vipEndDate = vipEndDate; }
}
