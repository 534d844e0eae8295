/*
 * Links a book id to a file's md5 text and its file name.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A book file the user uploaded, by its md5.
 */
public class UploadListSaveInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    /**
     * Stored as a plain string; the class neither computes nor checks the hash.
     */
    private String md5;
    private String fileName;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
