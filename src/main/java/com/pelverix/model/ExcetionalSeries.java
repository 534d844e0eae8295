/*
 * Plain serializable holder for one reward entry, with an id, a name, an icon and an amount.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A reward (打赏) entry: who and how much.
 */
public class ExcetionalSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String icon;
    /**
     * The amount is kept as a String, so totals or comparisons need parsing and must cope with
     * null or non-numeric text.
     */
    private String num;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
}
