/*
 * A title row for a card, with its title, a second text for the right side and a text colour.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A card title row.
 */
public class HotModelByCardTitle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String rightText;
    /**
     * An int that is 0 when never set; nothing here checks its value.
     */
    private int textColor;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getRightText() { return rightText; }
    public void setRightText(String rightText) { this.rightText = rightText; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
}
