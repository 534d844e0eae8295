/*
 * Carries a week's reading time as a list of ExperienceReadTimeInfo entries plus an int total. The
 * total is stored as given and is not summed from the list.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's reading time of the week.
 */
public class UserWeekReadTimeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ExperienceReadTimeInfo> readTimes;
    private int totalReadTime;

    public List<ExperienceReadTimeInfo> getReadTimes() { return readTimes; }
    public void setReadTimes(List<ExperienceReadTimeInfo> readTimes) { this.readTimes = readTimes; }
    public int getTotalReadTime() { return totalReadTime; }
    public void setTotalReadTime(int totalReadTime) { this.totalReadTime = totalReadTime; }
}
