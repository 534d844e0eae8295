/*
 * The whole reading report: a total reading time and a book count, plus a list of per-category
 * rows and a list of per-day times.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's reading report.
 */
public class ExperienceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored apart from the lists, so nothing here keeps it equal to the sum of the category or
     * daily times.
     */
    private int totalReadTime;
    private int bookCount;
    private List<ExperienceCategoryInfo> categorys;
    private List<ExperienceReadTimeInfo> readTimes;

    public int getTotalReadTime() { return totalReadTime; }
    public void setTotalReadTime(int totalReadTime) { this.totalReadTime = totalReadTime; }
    public int getBookCount() { return bookCount; }
    public void setBookCount(int bookCount) { this.bookCount = bookCount; }
    /**
     * Both list getters return the held list itself, so changes a caller makes to it show up here;
     * either list may be null until set.
     */
    public List<ExperienceCategoryInfo> getCategorys() { return categorys; }
    public void setCategorys(List<ExperienceCategoryInfo> categorys) { this.categorys = categorys; }
    public List<ExperienceReadTimeInfo> getReadTimes() { return readTimes; }
    public void setReadTimes(List<ExperienceReadTimeInfo> readTimes) { this.readTimes = readTimes; }
}
