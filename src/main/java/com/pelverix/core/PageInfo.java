/*
 * A mutable holder for one page's state. Every field starts null or false from the no-argument
 * constructor and changes only through its setter. Nothing here checks or derives values except
 * getPosition, which chooses between the two position records.
 */
package com.pelverix.core;

import android.graphics.Bitmap;
import com.pelverix.model.PageInfoPositionRecord;
import reader.ReaderLine;

import java.util.ArrayList;
import java.util.Queue;

/**
 * One laid-out page: its chapter, the read record and position of its start, its lines and text,
 * the drawn bitmap, whether the chapter must be bought first, and the sentences to read aloud.
 */
public class PageInfo {

    private ChapterInfo chapterInfo;
    private ReadRecord readRecord;
    /**
     * startRecord and positionRecord are set separately. getPosition prefers positionRecord and
     * uses startRecord only while positionRecord is null.
     */
    private PageInfoPositionRecord startRecord;
    private PageInfoPositionRecord positionRecord;
    private ArrayList<ReaderLine> lines;
    private String content;
    private Bitmap bitmap;
    /**
     * Defaults to false, so a page counts as free until it is set.
     */
    private boolean needBuy;
    /**
     * Both queues are held by reference as given; PageInfo neither fills nor drains them.
     */
    private Queue<PageInfoPositionRecord> recordQueue;
    private Queue<PageInfoPositionRecord> textPointQueue;

    public PageInfo() {
    }

    public ChapterInfo getChapterInfo() { return chapterInfo; }
    public void setChapterInfo(ChapterInfo chapterInfo) { this.chapterInfo = chapterInfo; }
    public ReadRecord getReadRecord() { return readRecord; }
    public void setReadRecord(ReadRecord readRecord) { this.readRecord = readRecord; }
    public PageInfoPositionRecord getStartRecord() { return startRecord; }
    public void setStartRecord(PageInfoPositionRecord startRecord) { this.startRecord = startRecord; }
    public PageInfoPositionRecord getPositionRecord() { return positionRecord; }
    public void setPositionRecord(PageInfoPositionRecord positionRecord) { this.positionRecord = positionRecord; }
    public ArrayList<ReaderLine> getLines() { return lines; }
    public void setLines(ArrayList<ReaderLine> lines) { this.lines = lines; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public boolean isNeedBuy() { return needBuy; }
    public void setNeedBuy(boolean needBuy) { this.needBuy = needBuy; }
    public Queue<PageInfoPositionRecord> getRecordQueue() { return recordQueue; }
    public void setRecordQueue(Queue<PageInfoPositionRecord> recordQueue) { this.recordQueue = recordQueue; }
    public Queue<PageInfoPositionRecord> getTextPointQueue() { return textPointQueue; }
    public void setTextPointQueue(Queue<PageInfoPositionRecord> textPointQueue) { this.textPointQueue = textPointQueue; }

    /**
     * Same field as getChapterInfo, under another name.
     */
    public ChapterInfo getChapter() {
        return chapterInfo;
    }

    /** Start position of the page (chapter index and first/last showable index). */
    public PageInfoPositionRecord getPosition() {
        // For example, a page whose positionRecord was never set reports its startRecord. If both
        // are null, the result is null.
        return positionRecord != null ? positionRecord : startRecord;
    }
}
