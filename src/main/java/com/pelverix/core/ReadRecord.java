/*
 * A serializable, cloneable value holder for one user's reading position in one book, with every
 * field set through plain setters. newInstance builds the starting record for the current user,
 * and copy gives an independent duplicate through Object.clone.
 */
package com.pelverix.core;

import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.io.Serializable;

/**
 * Where a user stopped in a book: chapter, page start inside the chapter, and progress in % (of the
 * book and of the chapter). readState 1 means not started.
 */
public class ReadRecord implements Serializable, Cloneable {

    /**
     * Declared explicitly so Java serialization does not derive one from the class shape. Stored
     * records stay readable across compatible field changes only while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String bookId;
    private String userID;
    private int chapterIndex;
    private int pageIndex;
    private int paragraphIndex;
    private int charIndex;
    private int charOffset;
    /**
     * Two separate fields with near-identical names. Each accessor pair touches only its own
     * field, so setting one leaves the other unchanged.
     */
    private int pageStartIndexOfShowable;
    private int pageStartShowableIndex;
    private float progress;
    private float chapterProgress;
    /**
     * Zero from the no-argument constructor; newInstance sets it to 1.
     */
    private int readState;
    private String updateTime;
    private String tag;

    public ReadRecord() {
    }

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public int getParagraphIndex() { return paragraphIndex; }
    public void setParagraphIndex(int paragraphIndex) { this.paragraphIndex = paragraphIndex; }
    public int getCharIndex() { return charIndex; }
    public void setCharIndex(int charIndex) { this.charIndex = charIndex; }
    public int getCharOffset() { return charOffset; }
    public void setCharOffset(int charOffset) { this.charOffset = charOffset; }
    public int getPageStartIndexOfShowable() { return pageStartIndexOfShowable; }
    public void setPageStartIndexOfShowable(int pageStartIndexOfShowable) { this.pageStartIndexOfShowable = pageStartIndexOfShowable; }
    public int getPageStartShowableIndex() { return pageStartShowableIndex; }
    public void setPageStartShowableIndex(int pageStartShowableIndex) { this.pageStartShowableIndex = pageStartShowableIndex; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    public float getChapterProgress() { return chapterProgress; }
    public void setChapterProgress(float chapterProgress) { this.chapterProgress = chapterProgress; }
    public int getReadState() { return readState; }
    public void setReadState(int readState) { this.readState = readState; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }

    /** A record at the start of the book for the current user. */
    public static ReadRecord newInstance(String bookId) {
        ReadRecord r = new ReadRecord();
        r.bookId = bookId;
        r.readState = 1;
        User u = UserManager.getCurrentUser();
        // Falls back to an empty string when there is no current user or the user has no id, so
        // records built here never carry a null userID.
        r.userID = u != null && u.getUserID() != null ? u.getUserID() : "";
        return r;
    }

    /** Offset of the page start inside its paragraph. */
    public int getOffset() {
        // Same field as getCharOffset.
        return charOffset;
    }

    public ReadRecord copy() {
        try {
            // Object.clone copies each field. All fields are primitives or immutable Strings, so
            // the copy shares nothing mutable with the original.
            return (ReadRecord) clone();
        } catch (CloneNotSupportedException e) {
            // Not expected, since the class implements Cloneable. It is wrapped unchecked so
            // callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
