package com.pelverix.model;

import java.io.Serializable;

/**
 * Online switches of the app (a4, a12) and how long (ms) a cached book counts as fresh.
 */
public class UmengAllConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int a4;
    private int a12;
    private long bookCacheTime;

    public int getA4() { return a4; }
    public void setA4(int a4) { this.a4 = a4; }
    public int getA12() { return a12; }
    public void setA12(int a12) { this.a12 = a12; }
    public long getBookCacheTime() { return bookCacheTime; }
    public void setBookCacheTime(long bookCacheTime) { this.bookCacheTime = bookCacheTime; }
}
