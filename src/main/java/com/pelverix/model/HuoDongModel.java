/*
 * One promotion shown in a dialog: an id, a title, a picture url, an intro and a MsgLandModel
 * target.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A promotion (活动) shown in a dialog; land says where a tap leads.
 */
public class HuoDongModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    /**
     * A url string; loading the picture is left to the caller.
     */
    private String imgUrl;
    private String intro;
    /**
     * Null until set, and nothing here supplies a default, so code that opens the target on a tap
     * must check it.
     */
    private MsgLandModel land;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public MsgLandModel getLand() { return land; }
    public void setLand(MsgLandModel land) { this.land = land; }
}
