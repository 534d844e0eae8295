/*
 * One category row of the reading report: its name, its reading time and a percentage, all set
 * from outside.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Reading time per category in the user's reading report.
 */
public class ExperienceCategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoryName;
    private int readTime;
    /**
     * Stored as given. Nothing here derives it from readTime or keeps it within 0 to 100, and an
     * int holds no fraction.
     */
    private int percent;

    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public int getReadTime() { return readTime; }
    public void setReadTime(int readTime) { this.readTime = readTime; }
    public int getPercent() { return percent; }
    public void setPercent(int percent) { this.percent = percent; }
}
