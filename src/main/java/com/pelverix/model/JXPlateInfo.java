/*
 * One icon entry of the featured page: an id, a name, an icon url and a MsgLandModel target.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * An icon entry of the featured page.
 */
public class JXPlateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String icon;
    /**
     * May be null until set, in which case the entry has no target to open.
     */
    private MsgLandModel land;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public MsgLandModel getLand() { return land; }
    public void setLand(MsgLandModel land) { this.land = land; }
}
