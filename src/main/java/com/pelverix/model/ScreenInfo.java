/*
 * Holds one splash picture entry: an id, an image url, start and end times as longs, and a
 * MsgLandModel for the tap target.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A splash screen picture and where a tap leads.
 */
public class ScreenInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String imgUrl;
    /**
     * Both times are longs that default to 0, and the class never checks that start comes before
     * end.
     */
    private long startTime;
    private long endTime;
    private MsgLandModel land;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public MsgLandModel getLand() { return land; }
    public void setLand(MsgLandModel land) { this.land = land; }
}
