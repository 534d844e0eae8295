/*
 * Describes one reading background. It is built in one call with all five values and can be
 * changed later through its setters.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A reading background: id, name, background colour or drawable (0: none) and text colour.
 */
public class FontTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int bgColor;
    /**
     * Must be tested against 0 before it is used as a resource id, because 0 means no drawable.
     */
    private int bgRes;
    private int textColor;

    /**
     * The only constructor, so a theme drawn from a resource still has to pass some bgColor. Which
     * of the two applies is left to the code that draws it.
     */
    public FontTheme(String id, String name, int bgColor, int bgRes, int textColor) {
        this.id = id;
        this.name = name;
        this.bgColor = bgColor;
        this.bgRes = bgRes;
        this.textColor = textColor;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getBgColor() { return bgColor; }
    public void setBgColor(int bgColor) { this.bgColor = bgColor; }
    public int getBgRes() { return bgRes; }
    public void setBgRes(int bgRes) { this.bgRes = bgRes; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
}
