package com.pelverix.model;

import java.io.Serializable;

/**
 * A category of the user's cloud shelf: a server category with a cover url, or a local one with a
 * drawable.
 */
public class UserCloudBFCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoryName;
    private int bookNum;
    private String imageurl;
    private int imgId;
    private CATEGORY_TYPE dataType;
    private boolean showLine;
    private boolean showTopLine;

    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public int getBookNum() { return bookNum; }
    public void setBookNum(int bookNum) { this.bookNum = bookNum; }
    public String getImageurl() { return imageurl; }
    public void setImageurl(String imageurl) { this.imageurl = imageurl; }
    public int getImgId() { return imgId; }
    public void setImgId(int imgId) { this.imgId = imgId; }
    public CATEGORY_TYPE getDataType() { return dataType; }
    public void setDataType(CATEGORY_TYPE dataType) { this.dataType = dataType; }
    public boolean isShowLine() { return showLine; }
    public void setShowLine(boolean showLine) { this.showLine = showLine; }
    public boolean isShowTopLine() { return showTopLine; }
    public void setShowTopLine(boolean showTopLine) { this.showTopLine = showTopLine; }

    /** normal: a server category; local: one made on the device. */
    public enum CATEGORY_TYPE {
        normal, local
    }
}
