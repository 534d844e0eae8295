/*
 * One day's entry of the reading report, holding its date as text and its reading time.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Reading time (s) on one day.
 */
public class ExperienceReadTimeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A String, so ordering entries by date depends on its text format, not on a parsed value.
     */
    private String date;
    private int readTime;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getReadTime() { return readTime; }
    public void setReadTime(int readTime) { this.readTime = readTime; }
}
