/*
 * Keeps a price, a key string and an update time under one book id, as a serializable bean whose
 * setters accept any value.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Extra data of a bought EPUB book kept on the device.
 */
public class BookExtraInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    /**
     * price is a float, so sums of prices can carry binary rounding error.
     */
    private float price;
    /**
     * key is stored exactly as given; nothing here checks it or derives it.
     */
    private String key;
    private long updateTime;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
}
