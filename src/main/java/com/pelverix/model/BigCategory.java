package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A top category (male, female, publishing) with its sub-categories.
 */
public class BigCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String typeName;
    private String name;
    private boolean vip;
    private List<SmallCategory> categorys;

    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isVip() { return vip; }
    public void setVip(boolean vip) { this.vip = vip; }
    public List<SmallCategory> getCategorys() { return categorys; }
    public void setCategorys(List<SmallCategory> categorys) { this.categorys = categorys; }

    /** Hobby id of this category by its type name: 1 male, 2 female, 22 publishing, 0 other. */
    public int getHobbyIdByTypename() {
        return BookHobby.idByName(typeName);
    }
}
