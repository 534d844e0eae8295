package com.pelverix.model;

import java.io.Serializable;

/**
 * 阅读时间数据模型
 */
public class ReadTimeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 书籍id
     */
    private String bookId;

    /**
     * 阅读时长(秒)
     */
    private int readTime;

    /**
     * 开始阅读时间
     */
    private String startTime;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Value is in seconds. saveReadLog drops items under 60, and 1800 or more can trigger the
     * upload event.
     */
    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Leaves bookId and startTime null and readTime 0.
     */
    public ReadTimeItem() {
        super();
    }

    /**
     * @param bookId    书籍id
     * @param readTime  阅读时长（秒）
     * @param startTime 开始阅读时间
     */
    public ReadTimeItem(String bookId, int readTime, String startTime) {
        super();
        this.bookId = bookId;
        this.readTime = readTime;
        this.startTime = startTime;
    }

}
