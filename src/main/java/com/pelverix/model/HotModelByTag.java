/*
 * One tag entry of the featured page: its title, an icon url and a tag id, each a plain settable
 * string.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A tag entry of the featured page.
 */
public class HotModelByTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String iconUrl;
    /**
     * The tag id is the only link to the tag, and it may be null until set.
     */
    private String tagId;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getTagId() { return tagId; }
    public void setTagId(String tagId) { this.tagId = tagId; }
}
