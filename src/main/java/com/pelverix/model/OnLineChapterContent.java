/*
 * Holds one bought chapter's id, title and full text.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * The text of one bought chapter.
 */
public class OnLineChapterContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field is named ID in capitals, with accessors getID and setID. Matching against
     * OnLineChapterInfo therefore means comparing getID with its getId.
     */
    private String ID;
    private String title;
    private String content;

    public String getID() { return ID; }
    public void setID(String ID) { this.ID = ID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
