/*
 * Pairs a tag's id with its display name in a serializable bean. Both stay null until set, and the
 * setters accept any string.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A book tag.
 */
public class BookTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String tagName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTagName() { return tagName; }
    public void setTagName(String tagName) { this.tagName = tagName; }
}
