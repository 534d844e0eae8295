/*
 * Holds one account's identity, contact data, gold and coupon balances, and server-sent flags; the
 * only logic is getTempNickNameBy, which builds a display name from these fields.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * An account. A temporary (device) user has no name of their own; a2 is a server flag (1: may
 * reward books).
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userID;
    private String userName;
    private String nickName;
    private String password;
    private String userIconURL;
    private String tel;
    private String email;
    /**
     * Balances are ints with no bound check; 0 when unset.
     */
    private int androidGoldNum;
    private int coupon;
    private int a2;
    private String lgaxy;
    /**
     * False unless set; nothing in this class ties it to the name fields.
     */
    private boolean tempUser;
    /**
     * These two flags are strings, as in Result, not booleans, so they are null until set.
     */
    private String isLogin;
    private String isSuccess;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getUserIconURL() { return userIconURL; }
    public void setUserIconURL(String userIconURL) { this.userIconURL = userIconURL; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public int getAndroidGoldNum() { return androidGoldNum; }
    public void setAndroidGoldNum(int androidGoldNum) { this.androidGoldNum = androidGoldNum; }
    public int getCoupon() { return coupon; }
    public void setCoupon(int coupon) { this.coupon = coupon; }
    public int getA2() { return a2; }
    public void setA2(int a2) { this.a2 = a2; }
    public String getLgaxy() { return lgaxy; }
    public void setLgaxy(String lgaxy) { this.lgaxy = lgaxy; }
    public boolean isTempUser() { return tempUser; }
    public void setTempUser(boolean tempUser) { this.tempUser = tempUser; }

    public String getIsLogin() { return isLogin; }
    public void setIsLogin(String isLogin) { this.isLogin = isLogin; }
    public String getIsSuccess() { return isSuccess; }
    public void setIsSuccess(String isSuccess) { this.isSuccess = isSuccess; }

    /** The name to show: the nick name, else the user name, else "书友" and the end of the id. */
    public String getTempNickNameBy() {
        // A name made only of spaces fails the trim test and falls through; a name that passes is
        // returned untrimmed, its spaces kept.
        if (nickName != null && nickName.trim().length() > 0) return nickName;
        if (userName != null && userName.trim().length() > 0) return userName;
        // A null id becomes an empty string, so the result is then just the prefix.
        String id = userID == null ? "" : userID;
        // Keeps at most the last six characters: for the id "1234567890", substring(4) gives
        // "567890", while an id of six or fewer characters is used whole.
        return "书友" + (id.length() > 6 ? id.substring(id.length() - 6) : id);
    }
}
