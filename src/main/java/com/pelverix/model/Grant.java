/*
 * One rewarding user, with an id, a nickname, an avatar url and the amount given.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A user who rewarded a book, and how much.
 */
public class Grant implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The accessors are getUserID and setUserID with upper-case ID, unlike userId in the other
     * models.
     */
    private String userID;
    private String nickName;
    private String userIconUrl;
    /**
     * The gold amount is held as text, so summing or ranking grants needs parsing and must cope
     * with null or non-numeric values.
     */
    private String goldNum;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getUserIconUrl() { return userIconUrl; }
    public void setUserIconUrl(String userIconUrl) { this.userIconUrl = userIconUrl; }
    public String getGoldNum() { return goldNum; }
    public void setGoldNum(String goldNum) { this.goldNum = goldNum; }
}
