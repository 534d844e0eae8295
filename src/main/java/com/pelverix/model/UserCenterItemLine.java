/*
 * Holds one selectable row of a settings list: an int value, its display text, a row type and a
 * selected flag. The constructor sets all four, and the setters can change any of them later.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A choice row (animation, protect time, voice): value, label, row type and whether it is chosen.
 */
public class UserCenterItemLine implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private int type;
    /**
     * Changed only through setSelected; nothing here keeps other rows unselected when one is
     * chosen.
     */
    private boolean selected;

    public UserCenterItemLine(int id, String title, int type, boolean selected) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.selected = selected;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
