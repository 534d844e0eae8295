/*
 * Holds one advert slot as a plain serializable bean. Each field has a getter and a setter that
 * store the value as given, with no checks, so null and any number are kept.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * One advert: cover image, size and a click url of the form "app:cmd[:arg]" or a web address.
 */
public class AdvertLocationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String coverUrl;
    /**
     * clickUrl is kept as raw text. The setter does not parse or check the "app:cmd[:arg]" form,
     * so whoever reads it must handle both forms and null.
     */
    private String clickUrl;
    /**
     * width is a float but height is an int, so a width may keep a fraction while a height cannot.
     */
    private float width;
    private int height;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getClickUrl() { return clickUrl; }
    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
