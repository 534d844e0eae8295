package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A book bundle on the featured (精选) page.
 */
public class JXBookBag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String intro;
    private List<Book> books;
    /** The bag's price in gold before and after its discount, and when the discount ends (ms). */
    private int originalCoin;
    private int currentCoin;
    private long endTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public List<Book> getBooks() { return books; }
    public void setBooks(List<Book> books) { this.books = books; }
    public int getOriginalCoin() { return originalCoin; }
    public int getCurrentCoin() { return currentCoin; }
    public long getEndTime() { return endTime; }
}
