/*
 * Holds a row title and a check flag; SettingCheckItem extends it without adding fields.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A setting row with a switch.
 */
public class SettingToggleItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemTitle;
    /**
     * False until setCheck(true) runs.
     */
    private boolean check;

    public String getItemTitle() { return itemTitle; }
    public void setItemTitle(String itemTitle) { this.itemTitle = itemTitle; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
