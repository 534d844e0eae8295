package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

import api.BaseApi;

/**
 * A book on the shelf or in a list. Local books (imported files) and store books (online by
 * chapter, or downloaded as one file) share this model; the shelf database stores every field.
 */
public class Book implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    /** bookFrom: an online book from the store, read chapter by chapter. */
    public static final int FROM_ONLINE = 0;
    /** bookFrom: a book file downloaded from the store. */
    public static final int FROM_DOWNLOAD = 1;
    /** bookFrom: a file imported from the device. */
    public static final int FROM_IMPORT = 2;

    /** writestatus of a book still being written. */
    public static final int WRITING = 101;
    /** writestatus of a finished book. */
    public static final int COMPLETED = 102;

    /** Kind of book, from its format or file name. */
    public enum BookType {
        TXT, EPUB, PDF, PDFV2, UMD, EBK2, ONLINE, UNKNOW;

        /** The type for a format name ("txt", "online", ...) or a file name or url by its suffix. */
        public static BookType from(String formatOrPath) {
            if (formatOrPath == null) return UNKNOW;
            String s = formatOrPath.trim().toLowerCase(Locale.US);
            int q = s.indexOf('?');
            if (q >= 0) s = s.substring(0, q);
            int dot = s.lastIndexOf('.');
            if (dot >= 0) s = s.substring(dot + 1);
            switch (s) {
                case "txt": return TXT;
                case "epub": return EPUB;
                case "pdf": return PDF;
                case "pdfv2": case "ylpdf": return PDFV2;
                case "umd": return UMD;
                case "ebk2": case "ebk": return EBK2;
                case "online": return ONLINE;
                default: return UNKNOW;
            }
        }
    }

    /** Row id in the shelf database. */
    private int ID;
    private String bookID;
    /** The id the book had before the server replaced it (a local book uploaded to the cloud). */
    private String bookIdBak;
    private String bookTitle;
    private String bookAuthor;
    private String bookCoverURL;
    /** Download url of a store book file, or the path of an imported file. */
    private String bookURL;
    /** txt, epub, pdf, pdfv2, umd, ebk2, online, or H5 for a web book. */
    private String bookFormat;
    private String bookDesc;
    private String bookIntre;
    private int bookFrom;
    /** Whole-book price in yuan; 0 means free (gold = round(score * 100)). */
    private float bookScore;
    private float bookAverageRating;
    private int categoryID;
    private String categoryName;
    private String primaryCategory;
    /** Tags separated by commas or spaces. */
    private String tags;
    private int groupId;
    private long downloadTime;
    private int downloadStatus;
    private int writestatus;
    /** Last update of the book on the server, "yyyy-MM-dd HH:mm:ss". */
    private String lastUpdateTime;
    /** Last update of an online book's chapters, in ms as digits. */
    private String lastUpdateTimeForOnLine;
    private int lastUpdateChapterOrder;
    private boolean vip;
    private boolean needBuyAll;
    /** Limited-time free (限免). */
    private boolean free;
    private boolean discount;
    /** Gold per chapter while the discount runs. */
    private int discountGoldNum;
    /** Path of a file whose import has not finished. */
    private String tmpImportFilePath;
    /** The user who uploaded the book (readers may reward it); empty for a store book. */
    private String uploaderId;

    public Book() {
    }

    public BookType getBookType() {
        BookType t = BookType.from(bookFormat);
        return t != BookType.UNKNOW ? t : BookType.from(bookURL);
    }

    public boolean isImportedBook() {
        return bookFrom == FROM_IMPORT;
    }

    /** A book from the store (online or downloaded), as opposed to an imported file. */
    public boolean isDownloadBook() {
        return bookFrom == FROM_ONLINE || bookFrom == FROM_DOWNLOAD;
    }

    public boolean hasFree() {
        return free;
    }

    public boolean hasDiscount() {
        return discount;
    }

    /** The cover as a full url (server-relative covers are resolved). */
    public String getGenericBookCoverURL() {
        if (bookCoverURL == null || bookCoverURL.trim().length() == 0) return bookCoverURL;
        String u = bookCoverURL.trim();
        return u.startsWith("http://") || u.startsWith("https://") ? u : BaseApi.buildImageUrl(u);
    }

    /** The first tag, or null when there is none. */
    public String getFirstTagFromTags() {
        if (tags == null) return null;
        for (String t : tags.split("[,，\\s]+")) {
            if (t.length() > 0) return t;
        }
        return null;
    }

    /** The description split into paragraphs (blank lines dropped); null when there is none. */
    public String[] splitBookDesc() {
        if (bookDesc == null || bookDesc.trim().length() == 0) return null;
        return bookDesc.trim().split("\\s*[\\r\\n]+\\s*");
    }

    /** lastUpdateTime in ms, 0 when it is missing or not a date. */
    public long convertToLongByBookLastUpdateTime() {
        if (lastUpdateTime == null || lastUpdateTime.trim().length() == 0) return 0;
        String s = lastUpdateTime.trim();
        if (s.matches("\\d+")) return Long.parseLong(s);
        try {
            String f = s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(f, Locale.CHINA).parse(s.replace('T', ' ').replace('/', '-')).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getBookID() { return bookID; }
    public void setBookID(String bookID) { this.bookID = bookID; }
    public String getBookIdBak() { return bookIdBak; }
    public void setBookIdBak(String bookIdBak) { this.bookIdBak = bookIdBak; }
    public String getBookTitle() { return bookTitle; }
    public void setBookTitle(String bookTitle) { this.bookTitle = bookTitle; }
    public String getBookAuthor() { return bookAuthor; }
    public void setBookAuthor(String bookAuthor) { this.bookAuthor = bookAuthor; }
    public String getBookCoverURL() { return bookCoverURL; }
    public void setBookCoverURL(String bookCoverURL) { this.bookCoverURL = bookCoverURL; }
    public String getBookURL() { return bookURL; }
    public void setBookURL(String bookURL) { this.bookURL = bookURL; }
    public String getBookFormat() { return bookFormat; }
    public void setBookFormat(String bookFormat) { this.bookFormat = bookFormat; }
    public String getBookDesc() { return bookDesc; }
    public void setBookDesc(String bookDesc) { this.bookDesc = bookDesc; }
    public String getBookIntre() { return bookIntre; }
    public void setBookIntre(String bookIntre) { this.bookIntre = bookIntre; }
    public int getBookFrom() { return bookFrom; }
    public void setBookFrom(int bookFrom) { this.bookFrom = bookFrom; }
    public float getBookScore() { return bookScore; }
    public void setBookScore(float bookScore) { this.bookScore = bookScore; }
    public float getBookAverageRating() { return bookAverageRating; }
    public void setBookAverageRating(float bookAverageRating) { this.bookAverageRating = bookAverageRating; }
    public int getCategoryID() { return categoryID; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getPrimaryCategory() { return primaryCategory; }
    public void setPrimaryCategory(String primaryCategory) { this.primaryCategory = primaryCategory; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public long getDownloadTime() { return downloadTime; }
    public void setDownloadTime(long downloadTime) { this.downloadTime = downloadTime; }
    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
    public int getWritestatus() { return writestatus; }
    public void setWritestatus(int writestatus) { this.writestatus = writestatus; }
    public String getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(String lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public String getLastUpdateTimeForOnLine() { return lastUpdateTimeForOnLine; }
    public void setLastUpdateTimeForOnLine(String lastUpdateTimeForOnLine) { this.lastUpdateTimeForOnLine = lastUpdateTimeForOnLine; }
    public int getLastUpdateChapterOrder() { return lastUpdateChapterOrder; }
    public void setLastUpdateChapterOrder(int lastUpdateChapterOrder) { this.lastUpdateChapterOrder = lastUpdateChapterOrder; }
    public boolean isVip() { return vip; }
    public void setVip(boolean vip) { this.vip = vip; }
    public boolean isNeedBuyAll() { return needBuyAll; }
    public void setNeedBuyAll(boolean needBuyAll) { this.needBuyAll = needBuyAll; }
    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public boolean isDiscount() { return discount; }
    public void setDiscount(boolean discount) { this.discount = discount; }
    public int getDiscountGoldNum() { return discountGoldNum; }
    public void setDiscountGoldNum(int discountGoldNum) { this.discountGoldNum = discountGoldNum; }
    public String getTmpImportFilePath() { return tmpImportFilePath; }
    public void setTmpImportFilePath(String tmpImportFilePath) { this.tmpImportFilePath = tmpImportFilePath; }
    public String getUploaderId() { return uploaderId; }
    public void setUploaderId(String uploaderId) { this.uploaderId = uploaderId; }
}
