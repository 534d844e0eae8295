/*
 * Holds one book's id, its notes as a JSON text, a last modify time as a long, and an op state
 * code.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Notes of one book, synced with the server.
 */
public class UpdateUserNotesInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookID;
    /**
     * Kept as raw text; the class never parses it, so malformed JSON is stored as is.
     */
    private String noteJson;
    private long lastModifyTime;
    private int opState;

    public String getBookID() { return bookID; }
    public void setBookID(String bookID) { this.bookID = bookID; }
    public String getNoteJson() { return noteJson; }
    public void setNoteJson(String noteJson) { this.noteJson = noteJson; }
    public long getLastModifyTime() { return lastModifyTime; }
    public void setLastModifyTime(long lastModifyTime) { this.lastModifyTime = lastModifyTime; }
    public int getOpState() { return opState; }
    public void setOpState(int opState) { this.opState = opState; }
}
