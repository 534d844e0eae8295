/*
 * Holds an id with two int totals, a gold amount and a people count; the class stores each total
 * on its own and never relates one to the other.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Rewards (打赏) of an uploaded book: gold and number of people.
 */
public class SpecialBookExtraInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Both totals are ints, and the setters check neither bound nor overflow.
     */
    private int exceptionalGoldNum;
    private int exceptionalPepleNum;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getExceptionalGoldNum() { return exceptionalGoldNum; }
    public void setExceptionalGoldNum(int exceptionalGoldNum) { this.exceptionalGoldNum = exceptionalGoldNum; }
    public int getExceptionalPepleNum() { return exceptionalPepleNum; }
    public void setExceptionalPepleNum(int exceptionalPepleNum) { this.exceptionalPepleNum = exceptionalPepleNum; }
}
