/*
 * Records one prize entry: its own id, the winner's user id and nick name, the prize name, and a
 * creation time.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A prize won in the sign-in lucky draw.
 */
public class Prize implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String nickName;
    private String prizeName;
    /**
     * Kept as a String rather than a number, so it is stored and returned in whatever text form
     * the setter receives, with no parsing or validation.
     */
    private String createTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getPrizeName() { return prizeName; }
    public void setPrizeName(String prizeName) { this.prizeName = prizeName; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
}
