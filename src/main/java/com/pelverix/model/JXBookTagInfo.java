/*
 * One tag section of the featured page, holding the tag's id and name with its list of Book
 * objects.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A tag with its books on the featured page.
 */
public class JXBookTagInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagId;
    private String tagName;
    /**
     * Returned as held, not copied, and may be null or empty; serializing this object also
     * serializes the list and each Book in it.
     */
    private List<Book> books;

    public String getTagId() { return tagId; }
    public void setTagId(String tagId) { this.tagId = tagId; }
    public String getTagName() { return tagName; }
    public void setTagName(String tagName) { this.tagName = tagName; }
    public List<Book> getBooks() { return books; }
    public void setBooks(List<Book> books) { this.books = books; }
}
