/*
 * One friend row of the invite list, holding an id, a nickname, an avatar url and a signature as
 * plain strings.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A friend in the invite list: name, avatar and signature.
 */
public class FriendInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each field can be null until its setter runs; nothing here checks the url or trims the
     * nickname or signature.
     */
    private String userId;
    private String userNickName;
    private String userIconUrl;
    private String userSignature;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserNickName() { return userNickName; }
    public void setUserNickName(String userNickName) { this.userNickName = userNickName; }
    public String getUserIconUrl() { return userIconUrl; }
    public void setUserIconUrl(String userIconUrl) { this.userIconUrl = userIconUrl; }
    public String getUserSignature() { return userSignature; }
    public void setUserSignature(String userSignature) { this.userSignature = userSignature; }
}
