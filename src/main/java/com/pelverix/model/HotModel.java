/*
 * One card of the featured page: an id, an int type, a title and a nested HotStat label.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A card of the featured page with its statistics label.
 */
public class HotModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * No type values are defined here; it is a bare int that defaults to 0.
     */
    private int type;
    private String title;
    /**
     * Null until set, so code that reads the label must check it first.
     */
    private HotStat stat;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public HotStat getStat() { return stat; }
    public void setStat(HotStat stat) { this.stat = stat; }
}
