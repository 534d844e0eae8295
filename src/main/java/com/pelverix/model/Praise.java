/*
 * Pairs a user id and a target id with a count and a praised flag, so one object carries both the
 * total and this user's own state.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A like (赞) and the like count.
 */
public class Praise implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String targetId;
    /**
     * The setter does no check, so any int, negative values included, is stored as given.
     */
    private int count;
    private boolean praised;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public boolean isPraised() { return praised; }
    public void setPraised(boolean praised) { this.praised = praised; }
}
