/*
 * One stored position in a book, with the text there and the kind of record it is. It also carries
 * the book's details, a state marker and two times. All are plain fields, each with a getter and
 * setter.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A position in a book with the text there: a note (actionType 1), an underline (2), a bookmark
 * (3) or a read-aloud point. opState 0 is live, 2 deleted; original text marks paragraph breaks with "##p#".
 */
public class PageInfoPositionRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a record not yet given an id holds 0 rather than null.
     */
    private long id;
    private String userId;
    private String bookId;
    /**
     * Title, author, cover url and source are held on every record, apart from any book object, so
     * a list of records can be shown from these fields alone.
     */
    private String bookTitle;
    private String bookAuthor;
    private String bookCoverUrl;
    private String bookFrom;
    /**
     * The chapter index and four showable indexes locate the text. All are plain ints that default
     * to 0, and nothing here checks that start does not exceed end or that they fall inside the
     * chapter.
     */
    private int chapterIndex;
    private int pageStartIndexOfShowable;
    private int pageStartShowableIndex;
    private int startShowableIndex;
    private int endShowableIndex;
    private String originalText;
    /**
     * Stored whatever the actionType; nothing here ties it to one kind of record.
     */
    private String remarksText;
    /**
     * Any int is accepted; values other than the kinds named in the class comment are not
     * rejected.
     */
    private int actionType;
    /**
     * A separate int from actionType, with no values defined here.
     */
    private int clickType;
    /**
     * Deleted records keep all their data, so any list of live records must filter on this field.
     */
    private int opState;
    /**
     * Both times are longs with no unit fixed here; the setters never update lastModifyTime on
     * their own.
     */
    private long createTime;
    private long lastModifyTime;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getBookTitle() { return bookTitle; }
    public void setBookTitle(String bookTitle) { this.bookTitle = bookTitle; }
    public String getBookAuthor() { return bookAuthor; }
    public void setBookAuthor(String bookAuthor) { this.bookAuthor = bookAuthor; }
    public String getBookCoverUrl() { return bookCoverUrl; }
    public void setBookCoverUrl(String bookCoverUrl) { this.bookCoverUrl = bookCoverUrl; }
    public String getBookFrom() { return bookFrom; }
    public void setBookFrom(String bookFrom) { this.bookFrom = bookFrom; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public int getPageStartIndexOfShowable() { return pageStartIndexOfShowable; }
    public void setPageStartIndexOfShowable(int pageStartIndexOfShowable) { this.pageStartIndexOfShowable = pageStartIndexOfShowable; }
    public int getPageStartShowableIndex() { return pageStartShowableIndex; }
    public void setPageStartShowableIndex(int pageStartShowableIndex) { this.pageStartShowableIndex = pageStartShowableIndex; }
    public int getStartShowableIndex() { return startShowableIndex; }
    public void setStartShowableIndex(int startShowableIndex) { this.startShowableIndex = startShowableIndex; }
    public int getEndShowableIndex() { return endShowableIndex; }
    public void setEndShowableIndex(int endShowableIndex) { this.endShowableIndex = endShowableIndex; }
    public String getOriginalText() { return originalText; }
    public void setOriginalText(String originalText) { this.originalText = originalText; }
    public String getRemarksText() { return remarksText; }
    public void setRemarksText(String remarksText) { this.remarksText = remarksText; }
    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public int getClickType() { return clickType; }
    public void setClickType(int clickType) { this.clickType = clickType; }
    public int getOpState() { return opState; }
    public void setOpState(int opState) { this.opState = opState; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getLastModifyTime() { return lastModifyTime; }
    public void setLastModifyTime(long lastModifyTime) { this.lastModifyTime = lastModifyTime; }
}
