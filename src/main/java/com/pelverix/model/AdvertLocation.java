package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Advert slots of the shelf header, with the config version and when it was fetched (ms).
 */
public class AdvertLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ver;
    private long lastUpdateTime;
    private List<AdvertLocationItem> items;

    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
    public long getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(long lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public List<AdvertLocationItem> getItems() { return items; }
    public void setItems(List<AdvertLocationItem> items) { this.items = items; }
}
