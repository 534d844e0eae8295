/*
 * Holds one settings row: a title, a text for the right side, a colour for that text as an int,
 * and a type code.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A reader-setting row with a right-hand text and its colour.
 */
public class ReadSettingItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemTitle;
    private String rightTv;
    /**
     * An int colour value that the class keeps as given and never converts; 0 is what an unset
     * field holds.
     */
    private int rightTvColor;
    private int type;

    /**
     * Leaves the strings null and the ints 0; the four-argument form fills every field at once.
     */
    public ReadSettingItem() {
    }

    public ReadSettingItem(String itemTitle, String rightTv, int rightTvColor, int type) {
        this.itemTitle = itemTitle;
        this.rightTv = rightTv;
        this.rightTvColor = rightTvColor;
        this.type = type;
    }

    public String getItemTitle() { return itemTitle; }
    public void setItemTitle(String itemTitle) { this.itemTitle = itemTitle; }
    public String getRightTv() { return rightTv; }
    public void setRightTv(String rightTv) { this.rightTv = rightTv; }
    public int getRightTvColor() { return rightTvColor; }
    public void setRightTvColor(int rightTvColor) { this.rightTvColor = rightTvColor; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
