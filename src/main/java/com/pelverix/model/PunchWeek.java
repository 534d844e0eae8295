/*
 * Gathers a list of Punch days with a prize name, a draw flag, whether today is signed and today's
 * date text, so one object describes the whole week view.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's sign-in week, with the draw flag and today's state.
 */
public class PunchWeek implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter stores the reference it is given without copying, so later
     * changes to that list show up here.
     */
    private List<Punch> signDetails;
    private String prizeName;
    private boolean hasSignLuckDraw;
    private boolean signToday;
    private String todayDate;

    public List<Punch> getSignDetails() { return signDetails; }
    public void setSignDetails(List<Punch> signDetails) { this.signDetails = signDetails; }
    public String getPrizeName() { return prizeName; }
    public void setPrizeName(String prizeName) { this.prizeName = prizeName; }
    public boolean isHasSignLuckDraw() { return hasSignLuckDraw; }
    public void setHasSignLuckDraw(boolean hasSignLuckDraw) { this.hasSignLuckDraw = hasSignLuckDraw; }
    public boolean isSignToday() { return signToday; }
    public void setSignToday(boolean signToday) { this.signToday = signToday; }
    public String getTodayDate() { return todayDate; }
    public void setTodayDate(String todayDate) { this.todayDate = todayDate; }
}
