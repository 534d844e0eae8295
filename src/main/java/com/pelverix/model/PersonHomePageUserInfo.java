/*
 * Holds the profile fields shown for one user: id, nick name and icon url, a sign text, numeric
 * sex and level codes, follow and fan counts, and a followed flag.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A user's public home page header.
 */
public class PersonHomePageUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String nickName;
    private String userIconUrl;
    private String sign;
    /**
     * Stored as a raw int code that this class never interprets; 0 is also what an unset field
     * holds, so an unset value and a real 0 look the same.
     */
    private int sex;
    private int level;
    /**
     * Both counts are plain ints that default to 0, so a missing count and a real zero cannot be
     * told apart here.
     */
    private int followNum;
    private int fansNum;
    private boolean followed;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getUserIconUrl() { return userIconUrl; }
    public void setUserIconUrl(String userIconUrl) { this.userIconUrl = userIconUrl; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getFollowNum() { return followNum; }
    public void setFollowNum(int followNum) { this.followNum = followNum; }
    public int getFansNum() { return fansNum; }
    public void setFansNum(int fansNum) { this.fansNum = fansNum; }
    public boolean isFollowed() { return followed; }
    public void setFollowed(boolean followed) { this.followed = followed; }
}
