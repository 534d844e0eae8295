package reader;

import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * What loading a book gives the reader: the book, the record to open it at, its chapters and the
 * lines of the current chapter. The position picked from a note or bookmark list waits in a static
 * slot until the next page load takes it.
 */
public class ReaderLoadResult {

    private static volatile PageInfoPositionRecord positionRecord = null;
    private static volatile long recordVersion = 0;

    private Book book;
    private ReadRecord readRecord;
    private List<ChapterInfo> chapterList;
    private ArrayList<ReaderLine> lines;

    public ReaderLoadResult() {
    }

    public ReaderLoadResult(Book book, ReadRecord readRecord, List<ChapterInfo> chapterList, ArrayList<ReaderLine> lines) {
        this.book = book;
        this.readRecord = readRecord;
        this.chapterList = chapterList;
        this.lines = lines;
    }

    /** Forgets the pending position, e.g. when the reader closes. */
    public static void clearCache() {
        positionRecord = null;
    }

    /** The position the next page load should jump to. */
    public static void setPositionRecord(PageInfoPositionRecord record) {
        positionRecord = record;
    }

    /** Returns the pending position and clears it. */
    public static PageInfoPositionRecord takePositionRecord() {
        PageInfoPositionRecord r = positionRecord;
        positionRecord = null;
        return r;
    }

    /** A note or underline was saved or deleted: pages drawn before now are stale. */
    public static void notifyRecordChanged(PageInfoPositionRecord record) {
        recordVersion++;
    }

    public static long getRecordVersion() {
        return recordVersion;
    }

    /** The record the book opens at. */
    public ReadRecord getBookData() {
        return readRecord;
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public void setReadRecord(ReadRecord readRecord) {
        this.readRecord = readRecord;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public List<ChapterInfo> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterInfo> chapterList) {
        this.chapterList = chapterList;
    }

    public ArrayList<ReaderLine> getLines() {
        return lines;
    }

    public void setLines(ArrayList<ReaderLine> lines) {
        this.lines = lines;
    }
}
