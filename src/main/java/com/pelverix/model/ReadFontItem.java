/*
 * Describes one font entry: an id, Chinese and plain names, an image and a file url, a size as a
 * long, and a showDivider flag.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A downloadable reading font: names, preview image, file url and size in bytes.
 */
public class ReadFontItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String nameCN;
    private String name;
    private String img;
    private String url;
    /**
     * A long, so sizes beyond the int range of about 2 GB still fit; 0 when unset.
     */
    private long size;
    /**
     * A per-row flag kept with the entry; false unless set.
     */
    private boolean showDivider;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNameCN() { return nameCN; }
    public void setNameCN(String nameCN) { this.nameCN = nameCN; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public boolean isShowDivider() { return showDivider; }
    public void setShowDivider(boolean showDivider) { this.showDivider = showDivider; }
}
