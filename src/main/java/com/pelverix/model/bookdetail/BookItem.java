/*
 * Holds the fields a store list shows for one book: id, title, author, description, cover image,
 * category name and word count. A new instance has null strings and 0 words until each setter is
 * called.
 */
package com.pelverix.model.bookdetail;

import java.io.Serializable;

/**
 * A book in a store list.
 */
public class BookItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String author;
    private String desc;
    /**
     * An image reference kept as a string; nothing here loads or checks it.
     */
    private String img;
    private String categoryName;
    private int words;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public int getWords() { return words; }
    public void setWords(int words) { this.words = words; }
}
