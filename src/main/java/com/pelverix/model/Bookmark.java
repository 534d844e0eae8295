/*
 * Marks a reading position by book id, chapter index and two page-start indexes, with a text and a
 * creation time. The bean stores each value unchecked.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A bookmark: the chapter and the page start inside it.
 */
public class Bookmark implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private int chapterIndex;
    /**
     * pageStartIndexOfShowable and pageStartShowableIndex are two separate ints with
     * near-identical names. Setting one does not set the other, so each must be set on its own.
     */
    private int pageStartIndexOfShowable;
    private int pageStartShowableIndex;
    /**
     * text is kept as given; the bean neither trims it nor limits its length.
     */
    private String text;
    /**
     * createTime is a long, unlike the String createTime of BookComment, and it is 0 when never
     * set.
     */
    private long createTime;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public int getPageStartIndexOfShowable() { return pageStartIndexOfShowable; }
    public void setPageStartIndexOfShowable(int pageStartIndexOfShowable) { this.pageStartIndexOfShowable = pageStartIndexOfShowable; }
    public int getPageStartShowableIndex() { return pageStartShowableIndex; }
    public void setPageStartShowableIndex(int pageStartShowableIndex) { this.pageStartShowableIndex = pageStartShowableIndex; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
}
