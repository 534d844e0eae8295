/*
 * Describes a destination as a landType code with up to three string parameters, a parameter count
 * and a sender marker. Messages, notices, promotions, carousel pictures and icon entries all use
 * it as their target.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Where a message, advert or splash leads (landType) with up to three parameters; from tells who
 * sent it.
 */
public class MsgLandModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int landType;
    /**
     * Set separately from the params, so nothing keeps it equal to the number of non-null params.
     * For example, a paramCount of 2 does not mean param2 is actually set.
     */
    private int paramCount;
    private String param1;
    private String param2;
    private String param3;
    /**
     * A bare int with no defined values here; it is 0 when unset.
     */
    private int from;

    /**
     * An explicit empty constructor; all ints start at 0 and all params start at null.
     */
    public MsgLandModel() {
    }

    public int getLandType() { return landType; }
    public void setLandType(int landType) { this.landType = landType; }
    public int getParamCount() { return paramCount; }
    public void setParamCount(int paramCount) { this.paramCount = paramCount; }
    public String getParam1() { return param1; }
    public void setParam1(String param1) { this.param1 = param1; }
    public String getParam2() { return param2; }
    public void setParam2(String param2) { this.param2 = param2; }
    public String getParam3() { return param3; }
    public void setParam3(String param3) { this.param3 = param3; }
    public int getFrom() { return from; }
    public void setFrom(int from) { this.from = from; }
}
