/*
 * One carousel picture: an id, an image url, a title and a MsgLandModel target, each with a getter
 * and setter.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A picture of the featured carousel; land says where a tap leads.
 */
public class JXImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The picture url is held as a string and is not checked here.
     */
    private String img;
    private String title;
    /**
     * The same target type used by notices, promotions and messages in this package; null until
     * set.
     */
    private MsgLandModel land;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public MsgLandModel getLand() { return land; }
    public void setLand(MsgLandModel land) { this.land = land; }
}
