/*
 * Describes one book's comment area as a serializable bean. It can be built empty and filled
 * through setters, or built whole by the five-argument constructor.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A book's comment area: the book it belongs to and its comment count.
 */
public class BookClub implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String bookDesc;
    private String bookTitle;
    private String bookCoverURL;
    /**
     * commentCount is a plain int with no link to any list of comments here. It changes only
     * through the constructor or setCommentCount.
     */
    private int commentCount;

    public BookClub() {
    }

    /**
     * Arguments are stored in the order given, and bookDesc comes before bookTitle. Both are
     * Strings, so swapping them at a call site still compiles and puts the description in the
     * title.
     */
    public BookClub(String bookId, String bookDesc, String bookTitle, String bookCoverURL, int commentCount) {
        this.bookId = bookId;
        this.bookDesc = bookDesc;
        this.bookTitle = bookTitle;
        this.bookCoverURL = bookCoverURL;
        this.commentCount = commentCount;
    }

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getBookDesc() { return bookDesc; }
    public void setBookDesc(String bookDesc) { this.bookDesc = bookDesc; }
    public String getBookTitle() { return bookTitle; }
    public void setBookTitle(String bookTitle) { this.bookTitle = bookTitle; }
    public String getBookCoverURL() { return bookCoverURL; }
    public void setBookCoverURL(String bookCoverURL) { this.bookCoverURL = bookCoverURL; }
    public int getCommentCount() { return commentCount; }
    public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
}
