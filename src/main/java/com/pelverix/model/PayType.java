/*
 * One payment choice for a picker, pairing a PAY_TYPE channel with a label and an icon resource
 * id.
 */
package com.pelverix.model;

import com.pelverix.pay.PAY_TYPE;

import java.io.Serializable;

/**
 * A payment channel choice: channel, label and icon.
 */
public class PayType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serializing the choice also serializes this field, so PAY_TYPE must be serializable too.
     */
    private PAY_TYPE type;
    private String name;
    private int iconRes;

    /**
     * The only constructor, so every choice needs its channel, label and icon from the start.
     */
    public PayType(PAY_TYPE type, String name, int iconRes) {
        this.type = type;
        this.name = name;
        this.iconRes = iconRes;
    }

    public PAY_TYPE getType() { return type; }
    public void setType(PAY_TYPE type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIconRes() { return iconRes; }
    public void setIconRes(int iconRes) { this.iconRes = iconRes; }
}
