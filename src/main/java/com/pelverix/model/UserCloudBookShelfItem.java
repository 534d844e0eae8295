/*
 * Pairs a Book with when it was last read, kept as text, and how far it was read as a float
 * percentage.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A book of the cloud shelf with the last read time and progress (%).
 */
public class UserCloudBookShelfItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Book book;
    private String lastReadTime;
    /**
     * Any float is accepted; for example, 37.5 means a little over a third of the book.
     */
    private float totalPercent;

    public Book getBook() { return book; }
    public void setBook(Book book) { this.book = book; }
    public String getLastReadTime() { return lastReadTime; }
    public void setLastReadTime(String lastReadTime) { this.lastReadTime = lastReadTime; }
    public float getTotalPercent() { return totalPercent; }
    public void setTotalPercent(float totalPercent) { this.totalPercent = totalPercent; }
}
