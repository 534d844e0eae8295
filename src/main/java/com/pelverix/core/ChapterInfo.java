package com.pelverix.core;

import com.pelverix.model.OnLineChapterInfo;

import java.io.Serializable;

/**
 * A chapter of the book being read: its index and title, the online chapter for online books, and
 * for file books where it lies in the file.
 */
public class ChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int index;
    private String title;
    private OnLineChapterInfo onLineChapterInfo;
    private long startPosition;
    private long endPosition;

    public ChapterInfo() {
    }

    public ChapterInfo(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public OnLineChapterInfo getOnLineChapterInfo() { return onLineChapterInfo; }
    public void setOnLineChapterInfo(OnLineChapterInfo onLineChapterInfo) { this.onLineChapterInfo = onLineChapterInfo; }
    public long getStartPosition() { return startPosition; }
    public void setStartPosition(long startPosition) { this.startPosition = startPosition; }
    public long getEndPosition() { return endPosition; }
    public void setEndPosition(long endPosition) { this.endPosition = endPosition; }

    public int getChapterIndex() {
        return index;
    }

    /** The online chapter, null for file books. */
    public OnLineChapterInfo getOnlineChapter() {
        return onLineChapterInfo;
    }
}
