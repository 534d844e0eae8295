/*
 * One notice of the featured page, with an id, a one-line title and a MsgLandModel target.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A one-line notice (小喇叭) of the featured page.
 */
public class JXBuglet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    /**
     * Null until set, in which case the notice has no target, so callers must check it before use.
     */
    private MsgLandModel land;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public MsgLandModel getLand() { return land; }
    public void setLand(MsgLandModel land) { this.land = land; }
}
