package com.pelverix.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.SparseIntArray;

import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import api.BaseApi;
import reader.ReaderLine;
import reader.ReaderLoadResult;

/**
 * The name serves two roles, as its callers use it:
 * <ul>
 * <li>built with an activity ({@link #ReaderHelper(Activity)}), it is the share panel of the
 * reader and the bookshelf (title, text, link, picture; see {@link BookShareHelper});</li>
 * <li>built from a load result ({@link #ReaderHelper(ReaderLoadResult)}), it is the paging state
 * of the reader view: the current chapter's lines laid out into rows and pages, and the reading
 * position in them.</li>
 * </ul>
 * Positions: a "showable index" is the index of a line of the chapter (a paragraph or the
 * title), the "index of showable" the character offset in that line.
 */
public class ReaderHelper extends ReaderLoadResult {

    // ---------------------------------------------------------------- share role

    private BookShareHelper share;

    public ReaderHelper(Activity activity) {
        this.share = new BookShareHelper(activity);
    }

    /** Link shared when a page has no link of its own: the app's page on the configured server. */
    public static String getDefaultShareUrl() {
        return BaseApi.getServerUrl() + "/webapp/share.html";
    }

    public static String getDefaultShareContent() {
        return "我在「阅见」读书，一起来读吧！" + getDefaultShareUrl();
    }

    /** QR code content of share cards for books without an online page. */
    public static String getDefaultQrContent() {
        return getDefaultShareUrl();
    }

    public void setTitle(String title) {
        if (share != null) share.setTitle(title);
    }

    public void setShareContent(String text, String url, Bitmap bitmap) {
        if (share != null) share.setShareContent(text, url, bitmap);
    }

    public void setShareData(String text, String url, Bitmap bitmap) {
        setShareContent(text, url, bitmap);
    }

    public void setShareBook(Book book) {
        if (share != null) {
            share.reset();
            share.setBook(book);
        }
    }

    public void setBook(Book book) {
        if (share != null) share.setBook(book);
    }

    public void setShareCallback(Runnable callback) {
        if (share != null) share.setShareCallback(callback);
    }

    public void reset() {
        if (share != null) share.reset();
    }

    public void show() {
        if (share != null) share.show();
    }

    public void destroy() {
        if (share != null) share.release();
        share = null;
    }

    // ---------------------------------------------------------------- paging role

    /** One laid-out row of text: part of a line, from start to end (exclusive). */
    public static class Row {
        public final int line, start, end;
        public final String text;
        public final boolean title;
        public float top, bottom;

        Row(int line, int start, int end, String text, boolean title) {
            this.line = line;
            this.start = start;
            this.end = end;
            this.text = text;
            this.title = title;
        }
    }

    /** Line range of a page: first and last line index shown on it. */
    public static class Page {
        private final int startIndex, endIndex;

        Page(int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }
    }

    private ReadRecord lastReadRecord;
    private ReaderStyle readerStyle;
    private PageInfoPositionRecord speakStartRecord;
    private final SparseIntArray commentCounts = new SparseIntArray();
    private final List<Row> rows = new ArrayList<Row>();
    /** Each page as {first row, last row + 1}. */
    private final List<int[]> pages = new ArrayList<int[]>();
    private int pageIndex = 0;
    private int posLine = 0, posOffset = 0;

    public ReaderHelper(ReaderLoadResult result) {
        super(result.getBook(), result.getReadRecord(), result.getChapterList(), result.getLines());
        ReadRecord r = result.getReadRecord();
        if (r == null) {
            r = ReadRecord.newInstance(getBook() == null ? null : getBook().getBookID());
            setReadRecord(r);
        }
        lastReadRecord = r.copy();
        posLine = Math.max(0, r.getPageStartShowableIndex());
        posOffset = Math.max(0, r.getPageStartIndexOfShowable());
        clampPosition();
    }

    private List<ReaderLine> lines() {
        List<ReaderLine> l = getLines();
        return l == null ? Collections.<ReaderLine>emptyList() : l;
    }

    private void clampPosition() {
        int n = lines().size();
        if (posLine >= n) {
            posLine = Math.max(0, n - 1);
            posOffset = Integer.MAX_VALUE;
        }
        if (n > 0) posOffset = Math.min(posOffset, Math.max(0, textOf(lines().get(posLine)).length() - 1));
        else posOffset = 0;
    }

    private static String textOf(ReaderLine line) {
        return line.getText() == null ? "" : line.getText();
    }

    /**
     * Breaks the lines into rows of the given width and the rows into pages of the given height,
     * then turns to the page holding the reading position.
     */
    public void layout(Paint body, Paint title, int width, int height, float rowGap) {
        rows.clear();
        pages.clear();
        if (width <= 0 || height <= 0) return;
        List<ReaderLine> list = lines();
        for (int i = 0; i < list.size(); i++) {
            ReaderLine line = list.get(i);
            boolean isTitle = line.getType() == ReaderLine.TYPE_TITLE;
            Paint p = isTitle ? title : body;
            String text = textOf(line);
            if (text.length() == 0) continue;
            int start = 0;
            while (start < text.length()) {
                int count = p.breakText(text, start, text.length(), true, width, null);
                if (count <= 0) count = 1;
                rows.add(new Row(i, start, start + count, text.substring(start, start + count), isTitle));
                start += count;
            }
        }
        float y = 0;
        int first = 0;
        for (int r = 0; r < rows.size(); r++) {
            Row row = rows.get(r);
            Paint p = row.title ? title : body;
            float h = p.getFontSpacing() + rowGap;
            boolean newPara = r > first && rows.get(r - 1).line != row.line;
            if (newPara) y += rowGap;
            if (r > first && y + h > height) {
                pages.add(new int[]{first, r});
                first = r;
                y = 0;
            }
            row.top = y;
            row.bottom = y + h;
            y += h;
        }
        if (first < rows.size() || pages.isEmpty()) pages.add(new int[]{first, rows.size()});
        pageIndex = pageOf(posLine, posOffset);
    }

    private int pageOf(int line, int offset) {
        for (int pi = 0; pi < pages.size(); pi++) {
            int[] pg = pages.get(pi);
            if (pg[1] <= pg[0]) continue;
            Row last = rows.get(pg[1] - 1);
            if (last.line > line || (last.line == line && last.end > offset)) return pi;
        }
        return Math.max(0, pages.size() - 1);
    }

    private void syncPosition() {
        if (pages.isEmpty()) return;
        int[] pg = pages.get(pageIndex);
        if (pg[1] > pg[0]) {
            posLine = rows.get(pg[0]).line;
            posOffset = rows.get(pg[0]).start;
        }
    }

    public boolean hasLayout() {
        return !pages.isEmpty();
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Rows of the current page, tops relative to the page. */
    public List<Row> getPageRows() {
        if (pages.isEmpty()) return Collections.emptyList();
        int[] pg = pages.get(pageIndex);
        return rows.subList(pg[0], pg[1]);
    }

    /** Turns one page on; false at the last page of the chapter. */
    public boolean nextPage() {
        if (pageIndex >= pages.size() - 1) return false;
        pageIndex++;
        syncPosition();
        return true;
    }

    /** Turns one page back; false at the first page of the chapter. */
    public boolean prevPage() {
        if (pageIndex <= 0) return false;
        pageIndex--;
        syncPosition();
        return true;
    }

    /** The last page of the book: the last page of the last chapter. */
    public boolean isLastPage() {
        return pageIndex >= pages.size() - 1 && isLastChapter();
    }

    public int getChapterIndex() {
        ReadRecord r = super.getReadRecord();
        return r == null ? 0 : r.getChapterIndex();
    }

    public int getChapterSize() {
        List<ChapterInfo> list = getChapterList();
        return list == null ? 0 : list.size();
    }

    public boolean isFirstChapter() {
        return getChapterIndex() <= 0;
    }

    public boolean isLastChapter() {
        return getChapterIndex() >= getChapterSize() - 1;
    }

    public ChapterInfo getCurrentChapter() {
        int index = getChapterIndex();
        List<ChapterInfo> list = getChapterList();
        if (list != null && index >= 0 && index < list.size()) return list.get(index);
        ChapterInfo info = new ChapterInfo(index, getChapterTitle(index));
        return info;
    }

    public String getChapterTitle() {
        return getChapterTitle(getChapterIndex());
    }

    public String getChapterTitle(int index) {
        List<ChapterInfo> list = getChapterList();
        if (list != null && index >= 0 && index < list.size() && list.get(index).getTitle() != null) {
            return list.get(index).getTitle();
        }
        return getBook() == null ? "" : getBook().getBookTitle();
    }

    public String getChapterName(int index) {
        return getChapterTitle(index);
    }

    /** Online chapter id, or the index for chapters of a file book. */
    public String getChapterId(int index) {
        List<ChapterInfo> list = getChapterList();
        if (list != null && index >= 0 && index < list.size()) {
            OnLineChapterInfo online = list.get(index).getOnLineChapterInfo();
            if (online != null && online.getId() != null) return online.getId();
        }
        return String.valueOf(index);
    }

    /** Key of a chapter's comments: the chapter id, as the discussions are filed under it. */
    public String getChapterKey(int index) {
        if (index < 0 || (getChapterSize() > 0 && index >= getChapterSize())) return "";
        return getChapterId(index);
    }

    /** Lines of the chapter when it is the loaded one, else an empty list. */
    public List<ReaderLine> getChapterLines(int index) {
        if (index != getChapterIndex()) return new ArrayList<ReaderLine>();
        return new ArrayList<ReaderLine>(lines());
    }

    public Page getCurrentPage() {
        List<Row> pageRows = getPageRows();
        if (pageRows.isEmpty()) return new Page(posLine, posLine);
        return new Page(pageRows.get(0).line, pageRows.get(pageRows.size() - 1).line);
    }

    public int getEndShowableIndex() {
        return getCurrentPage().getEndIndex();
    }

    /** The position the book was opened at. */
    public ReadRecord getLastReadRecord() {
        return lastReadRecord;
    }

    /** The current reading position, with progress in the chapter and the whole book. */
    @Override
    public ReadRecord getReadRecord() {
        ReadRecord base = super.getReadRecord();
        ReadRecord r = base == null ? new ReadRecord() : base.copy();
        r.setPageIndex(pageIndex);
        r.setParagraphIndex(posLine);
        r.setCharIndex(posOffset);
        r.setPageStartShowableIndex(posLine);
        r.setPageStartIndexOfShowable(posOffset);
        float chapterFraction = pages.size() <= 1 ? (pages.isEmpty() ? 0f : 1f) : (pageIndex + 1f) / pages.size();
        r.setChapterProgress(chapterFraction * 100f);
        int size = Math.max(1, getChapterSize());
        r.setProgress(Math.min(100f, (r.getChapterIndex() + chapterFraction) * 100f / size));
        return r;
    }

    /** Moves to a position of the loaded chapter; false if it lies in another chapter. */
    public boolean seekTo(ReadRecord record) {
        if (record == null || record.getChapterIndex() != getChapterIndex()) return false;
        posLine = Math.max(0, record.getPageStartShowableIndex());
        posOffset = Math.max(0, record.getPageStartIndexOfShowable());
        clampPosition();
        if (!pages.isEmpty()) {
            pageIndex = pageOf(posLine, posOffset);
            syncPosition();
        }
        return true;
    }

    /** Moves to a note or bookmark position of the loaded chapter. */
    public boolean seekTo(PageInfoPositionRecord record) {
        if (record == null) return false;
        ReadRecord r = new ReadRecord();
        r.setChapterIndex(record.getChapterIndex());
        r.setPageStartShowableIndex(record.getPageStartShowableIndex());
        r.setPageStartIndexOfShowable(record.getPageStartIndexOfShowable());
        return seekTo(r);
    }

    public ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    public void setReaderStyle(ReaderStyle readerStyle) {
        this.readerStyle = readerStyle;
    }

    public PageInfoPositionRecord getSpeakStartRecord() {
        return speakStartRecord;
    }

    /** Where read-aloud starts on the next page it reads. */
    public void setSpeakStartRecord(PageInfoPositionRecord record) {
        this.speakStartRecord = record;
    }

    public void setCommentCount(int chapterIndex, int count) {
        commentCounts.put(chapterIndex, count);
    }

    /** Cached comment count of a chapter, -1 when unknown. */
    public int getCommentCount(int chapterIndex) {
        return commentCounts.get(chapterIndex, -1);
    }

    /** The current page as a PageInfo: chapter, position, rows and text. */
    public PageInfo buildPageInfo() {
        PageInfo info = new PageInfo();
        ChapterInfo chapter = getCurrentChapter();
        info.setChapterInfo(chapter);
        ReadRecord record = getReadRecord();
        info.setReadRecord(record);
        List<Row> pageRows = getPageRows();
        ArrayList<ReaderLine> pageLines = new ArrayList<ReaderLine>();
        StringBuilder content = new StringBuilder();
        boolean needBuy = false;
        List<ReaderLine> all = lines();
        for (Row row : pageRows) {
            ReaderLine src = all.get(row.line);
            ReaderLine rl = new ReaderLine(row.text, src.getType());
            rl.setRawY(row.top, row.bottom);
            pageLines.add(rl);
            if (content.length() > 0 && row.start == 0) content.append('\n');
            content.append(row.text);
            if (src.getType() == ReaderLine.TYPE_NOTICE && row.text.contains("购买")) needBuy = true;
        }
        info.setLines(pageLines);
        info.setContent(content.toString());
        info.setNeedBuy(needBuy);
        PageInfoPositionRecord pos = new PageInfoPositionRecord();
        Book book = getBook();
        if (book != null) {
            pos.setBookId(book.getBookID());
            pos.setBookTitle(book.getBookTitle());
            pos.setBookAuthor(book.getBookAuthor());
        }
        Page page = getCurrentPage();
        pos.setChapterIndex(getChapterIndex());
        pos.setStartShowableIndex(page.getStartIndex());
        pos.setEndShowableIndex(page.getEndIndex());
        pos.setPageStartShowableIndex(posLine);
        pos.setPageStartIndexOfShowable(posOffset);
        pos.setOriginalText(content.toString());
        pos.setCreateTime(System.currentTimeMillis());
        info.setStartRecord(pos);
        info.setPositionRecord(pos);
        // The sentences to read aloud: each paragraph's text on this page, in order (two queues,
        // each read and emptied by its own caller).
        LinkedList<PageInfoPositionRecord> queue = new LinkedList<PageInfoPositionRecord>();
        for (Row row : pageRows) {
            PageInfoPositionRecord last = queue.peekLast();
            if (last != null && last.getStartShowableIndex() == row.line) {
                last.setOriginalText(last.getOriginalText() + row.text);
                continue;
            }
            PageInfoPositionRecord r = new PageInfoPositionRecord();
            r.setBookId(pos.getBookId());
            r.setChapterIndex(pos.getChapterIndex());
            r.setStartShowableIndex(row.line);
            r.setEndShowableIndex(row.line);
            r.setPageStartShowableIndex(posLine);
            r.setPageStartIndexOfShowable(posOffset);
            r.setOriginalText(row.text);
            queue.add(r);
        }
        info.setRecordQueue(queue);
        info.setTextPointQueue(new LinkedList<PageInfoPositionRecord>(queue));
        return info;
    }
}
