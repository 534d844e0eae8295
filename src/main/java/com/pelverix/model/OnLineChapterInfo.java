/*
 * One chapter entry of an online book, with an id, a name, an order, a price, a word count and an
 * update time.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A chapter of an online book: id, title, order, price in gold (0: free) and word count.
 */
public class OnLineChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * A plain int, with no check for gaps or duplicate orders between chapters.
     */
    private int order;
    private int coin;
    /**
     * The word count is kept as a String, so it must be parsed before any arithmetic.
     */
    private String words;
    private String updateTime;

    /**
     * Needed because a second constructor exists; without it the class would have no no-argument
     * form.
     */
    public OnLineChapterInfo() {
    }

    /**
     * Fills only four fields, so words and updateTime stay null.
     */
    public OnLineChapterInfo(String id, String name, int order, int coin) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.coin = coin;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public int getCoin() { return coin; }
    public void setCoin(int coin) { this.coin = coin; }
    public String getWords() { return words; }
    public void setWords(String words) { this.words = words; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
}
