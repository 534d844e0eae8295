/*
 * Holds a row title and an int type code.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A plain setting row.
 */
public class SettingItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemTitle;
    /**
     * An int code with no meaning fixed in this class.
     */
    private int type;

    /**
     * Leaves the title null and the type 0; the two-argument form sets both.
     */
    public SettingItem() {
    }

    public SettingItem(String itemTitle, int type) {
        this.itemTitle = itemTitle;
        this.type = type;
    }

    public String getItemTitle() { return itemTitle; }
    public void setItemTitle(String itemTitle) { this.itemTitle = itemTitle; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
