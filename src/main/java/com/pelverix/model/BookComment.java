/*
 * Holds one comment on a book as a serializable bean: the author's id, nickname and icon, the text
 * fields, a point value, and praise and reply counts. The setters store every value unchecked.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A comment on a book.
 */
public class BookComment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id names the comment itself, while bookId names the book it belongs to.
     */
    private String id;
    private String userId;
    private String nickName;
    private String userIconUrl;
    private String bookId;
    private String intro;
    /**
     * point is a plain int with no range check, so any value passed to setPoint is kept.
     */
    private int point;
    /**
     * praiseCount and replyCount are counters stored as given, and both start at 0 until set.
     */
    private int praiseCount;
    private int replyCount;
    /**
     * createTime is a String, not a parsed time, so its format is whatever the sender supplied.
     * Comparing two values compares text, not instants.
     */
    private String createTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getUserIconUrl() { return userIconUrl; }
    public void setUserIconUrl(String userIconUrl) { this.userIconUrl = userIconUrl; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public int getPoint() { return point; }
    public void setPoint(int point) { this.point = point; }
    public int getPraiseCount() { return praiseCount; }
    public void setPraiseCount(int praiseCount) { this.praiseCount = praiseCount; }
    public int getReplyCount() { return replyCount; }
    public void setReplyCount(int replyCount) { this.replyCount = replyCount; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
}
