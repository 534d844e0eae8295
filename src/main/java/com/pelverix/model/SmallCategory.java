/*
 * Holds an id, a name, a book count and an image url for one category entry.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A sub-category of the library.
 */
public class SmallCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * A plain int count, 0 when unset, with no bound check in the setter.
     */
    private int bookNum;
    private String imgUrl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getBookNum() { return bookNum; }
    public void setBookNum(int bookNum) { this.bookNum = bookNum; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
