/*
 * Describes one book list: id, title, intro, cover url, book count and owner id, plus two flags
 * that relate it to the user. Each flag is stored on its own, so a list can be both collected and
 * published by the same user.
 */
package com.pelverix.model.bookdetail;

import java.io.Serializable;

/**
 * A book list (series): collected and myPublish tell the user's relation to it.
 */
public class BookRelatedSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String intro;
    private String coverUrl;
    /**
     * A stored count that is not derived from any book list held here.
     */
    private int bookNum;
    private String userId;
    /**
     * False until set; it does not change when myPublish changes.
     */
    private boolean collected;
    private boolean myPublish;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public int getBookNum() { return bookNum; }
    public void setBookNum(int bookNum) { this.bookNum = bookNum; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public boolean isCollected() { return collected; }
    public void setCollected(boolean collected) { this.collected = collected; }
    public boolean isMyPublish() { return myPublish; }
    public void setMyPublish(boolean myPublish) { this.myPublish = myPublish; }
}
