package com.pelverix.model;

import java.io.Serializable;

/**
 * A setting row with a check mark.
 */
public class SettingCheckItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemTitle;
    private boolean check;
    private int type;

    public SettingCheckItem() {
    }

    public SettingCheckItem(String itemTitle, boolean check, int type) {
        this.itemTitle = itemTitle;
        this.check = check;
        this.type = type;
    }

    public String getItemTitle() { return itemTitle; }
    public void setItemTitle(String itemTitle) { this.itemTitle = itemTitle; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
