/*
 * Summarizes one book that has notes: its id and title as strings and how many notes it holds,
 * which is 0 until set.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A book with notes on the server.
 */
public class UserNotesALLBookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookID;
    private String bookTitle;
    private int noteCount;

    public String getBookID() { return bookID; }
    public void setBookID(String bookID) { this.bookID = bookID; }
    public String getBookTitle() { return bookTitle; }
    public void setBookTitle(String bookTitle) { this.bookTitle = bookTitle; }
    public int getNoteCount() { return noteCount; }
    public void setNoteCount(int noteCount) { this.noteCount = noteCount; }
}
