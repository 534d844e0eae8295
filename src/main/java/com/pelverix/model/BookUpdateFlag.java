/*
 * Records two server times per book id: one for the chapter list and one for the book's info, so
 * each can be checked on its own.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * When an online book's chapters and info were last updated on the server (ms).
 */
public class BookUpdateFlag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    /**
     * Both times are 0 when never set, which is earlier than any real millisecond time.
     */
    private long chapterUpdateDate;
    private long lastUpdateDate;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public long getChapterUpdateDate() { return chapterUpdateDate; }
    public void setChapterUpdateDate(long chapterUpdateDate) { this.chapterUpdateDate = chapterUpdateDate; }
    public long getLastUpdateDate() { return lastUpdateDate; }
    public void setLastUpdateDate(long lastUpdateDate) { this.lastUpdateDate = lastUpdateDate; }
}
