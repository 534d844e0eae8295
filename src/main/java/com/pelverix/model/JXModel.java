/*
 * Serializable container for six lists (two of JXImageItem and one each of the other element
 * types), filled through setters and read back through getters. Each field stays null until its
 * setter runs, and each setter stores the given list itself, so later changes the caller makes to
 * that list show through the getter.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class JXModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<JXImageItem> carousels;

    private List<JXImageItem> focus;

    private List<JXBookTagInfo> bookTags;

    private List<JXBuglet> buglets;

    private List<JXBookBag> bags;

    private List<JXPlateInfo> icons;

    /**
     * Static accessor for the serialization constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public List<JXImageItem> getCarousels() {
        return carousels;
    }

    public void setCarousels(List<JXImageItem> carousels) {
        this.carousels = carousels;
    }

    public List<JXImageItem> getFocus() {
        return focus;
    }

    public void setFocus(List<JXImageItem> focus) {
        this.focus = focus;
    }

    public List<JXBookTagInfo> getBookTags() {
        return bookTags;
    }

    public void setBookTags(List<JXBookTagInfo> bookTags) {
        this.bookTags = bookTags;
    }

    public List<JXBuglet> getBuglets() {
        return buglets;
    }

    public void setBuglets(List<JXBuglet> buglets) {
        this.buglets = buglets;
    }

    public List<JXBookBag> getBags() {
        return bags;
    }

    public void setBags(List<JXBookBag> bags) {
        this.bags = bags;
    }

    /*
    * @return the icons
    */
    public List<JXPlateInfo> getIcons() {
        return icons;
    }

    /**
     * @param icons the icons to set
     */
    public void setIcons(List<JXPlateInfo> icons) {
        this.icons = icons;
    }

}
