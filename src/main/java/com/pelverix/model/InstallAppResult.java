/*
 * Wraps the list of items returned by the app-install advert network.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the app-install advert network.
 */
public class InstallAppResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; getItems returns this same list, not a copy.
     */
    private List<InstallAppItem> items;

    public List<InstallAppItem> getItems() { return items; }
    public void setItems(List<InstallAppItem> items) { this.items = items; }
}
