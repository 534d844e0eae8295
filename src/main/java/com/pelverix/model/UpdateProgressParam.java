/*
 * Holds one book's id, chapter index, fractional progress, last read time text, an op state code
 * and an optional Book.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Reading progress of one book, synced with the server (book is filled when the server returns book
 * info).
 */
public class UpdateProgressParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookID;
    private int chapterIndex;
    /**
     * A float, so progress keeps fractions; the class does not clamp it to any range.
     */
    private float progress;
    private String lastReadTime;
    /**
     * An int code, 0 until set.
     */
    private int opState;
    /**
     * Null unless set, so code that reads book must handle its absence.
     */
    private Book book;

    public String getBookID() { return bookID; }
    public void setBookID(String bookID) { this.bookID = bookID; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    public String getLastReadTime() { return lastReadTime; }
    public void setLastReadTime(String lastReadTime) { this.lastReadTime = lastReadTime; }
    public int getOpState() { return opState; }
    public void setOpState(int opState) { this.opState = opState; }
    public Book getBook() { return book; }
    public void setBook(Book book) { this.book = book; }
}
