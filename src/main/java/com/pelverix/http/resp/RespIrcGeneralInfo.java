/*
 * Carries three int counters for the signed-in user, each with a plain getter and setter.
 */
package com.pelverix.http.resp;

/**
 * ResponseModel data of the GET_IRC_GENERAL_INFO call: the signed-in user's counters.
 */
public class RespIrcGeneralInfo {

    /**
     * Each int field stays 0 until it is set, so a count that never arrives reads as zero.
     */
    private int unreadMsgCount;

    private int discussCount;

    private int replyCount;

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public int getDiscussCount() {
        return discussCount;
    }

    public void setDiscussCount(int discussCount) {
        this.discussCount = discussCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
