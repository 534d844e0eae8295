/*
 * A bundle card of the featured page. It holds cover urls, an intro, two prices and an end time,
 * all as plain fields with setters.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A book bundle card: covers, prices in gold and when the offer ends (ms).
 */
public class HotModelByBag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String intro;
    /**
     * The getter hands back the held list, not a copy; it may be null or hold any number of
     * covers.
     */
    private List<String> covers;
    /**
     * originalCoin and currentCoin are separate ints with no check between them, so currentCoin
     * may be larger than originalCoin.
     */
    private int originalCoin;
    private int currentCoin;
    /**
     * 0 until set; a long, so millisecond times fit without overflow.
     */
    private long endTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public List<String> getCovers() { return covers; }
    public void setCovers(List<String> covers) { this.covers = covers; }
    public int getOriginalCoin() { return originalCoin; }
    public void setOriginalCoin(int originalCoin) { this.originalCoin = originalCoin; }
    public int getCurrentCoin() { return currentCoin; }
    public void setCurrentCoin(int currentCoin) { this.currentCoin = currentCoin; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
}
