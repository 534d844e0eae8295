/*
 * Holds one list entry: an id, a title, an intro text, a cover url and a book count.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A special (专题) book list.
 */
public class Special implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String intro;
    /**
     * A url string kept as received; null when unset.
     */
    private String coverUrl;
    /**
     * Stored as given rather than counted from a list; 0 when unset.
     */
    private int bookNum;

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
}
