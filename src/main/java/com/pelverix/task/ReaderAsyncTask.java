/*
 * Builds what the reader needs to open a book: the chapter list plus the text lines of the current
 * chapter, returned with the book and read record in a ReaderLoadResult. execute settles the read
 * record, then takes the online path or the local path. The online path reads or downloads a
 * chapter file. The local path splits TXT text by headings or fixed chunks, and reads EPUB in
 * spine order. Both paths clamp the chapter index into range and write it back into the record.
 */
package com.pelverix.task;

import android.content.Context;
import android.text.Html;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ServerException;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import reader.ReaderLine;
import reader.ReaderLoadResult;

/**
 * 打开书籍：得到章节列表与当前章节的行，结果为 ReaderLoadResult。
 * 在线书籍章节来自章节缓存与章节文件；收费未购买章节只给出提示行。本地 TXT 书按“第…章”分章，EPUB 按其 spine 分章。
 */
public class ReaderAsyncTask extends BaseTask {
    /**
     * Matches a whole line made of 第, a number in digits or Chinese numerals, a unit character,
     * and up to 30 more characters. Group 1 is that heading without surrounding spaces. MULTILINE
     * lets ^ and $ match at every line.
     */
    private static final Pattern CHAPTER_TITLE = Pattern.compile(
            "^\\s*(第[0-9零一二三四五六七八九十百千万]+[章节回卷集部篇][^\\n]{0,30})\\s*$", Pattern.MULTILINE);
    /**
     * Chunk length in characters for TXT files without headings. For example, a 20000-character
     * file splits into 0-8000, 8000-16000 and 16000-20000.
     */
    private static final int PLAIN_CHUNK = 8000;

    @Inject
    ReadRecordDao readRecordDao;
    @Inject
    BookExtraInfoDao bookExtraInfoDao;
    private Book book;
    private final ReaderStyle readerStyle;
    private ReadRecord readRecord;
    /**
     * When true, the online chapter list is reloaded even if cached. Both convenience constructors
     * pass true.
     */
    private final boolean force;
    /**
     * Set only when the current online chapter is queued for download and a waiting notice was
     * returned instead of its text.
     */
    private boolean pending = false;

    public ReaderAsyncTask(Context context, Book book, ReaderStyle readerStyle, ReadRecord readRecord, boolean force) {
        super(context);
        this.book = book;
        this.readerStyle = readerStyle;
        this.readRecord = readRecord;
        this.force = force;
        // Registered here and removed in execute's finally block, whether execute succeeds, fails
        // or is cancelled.
        ReaderTaskHelper.add(this);
    }

    public ReaderAsyncTask(Context context, Book book, ReaderStyle readerStyle, int chapterIndex, int startIndex) {
        // Opens at a chapter and a showable index, with an offset of 0 inside that showable.
        this(context, book, readerStyle, recordAt(book, chapterIndex, startIndex, 0), true);
    }

    public ReaderAsyncTask(Context context, Book book, ReaderStyle readerStyle, Bookmark bookmark) {
        // The bookmark must be non-null, since its chapter and page-start fields are read here.
        this(context, book, readerStyle, recordAt(book, bookmark.getChapterIndex(),
                bookmark.getPageStartShowableIndex(), bookmark.getPageStartIndexOfShowable()), true);
    }

    /**
     * A record built here bypasses the saved one, because execute reads the DAO only when
     * readRecord is null.
     */
    private static ReadRecord recordAt(Book book, int chapterIndex, int showableIndex, int indexOfShowable) {
        ReadRecord r = new ReadRecord();
        r.setBookId(book == null ? null : book.getBookID());
        r.setChapterIndex(chapterIndex);
        r.setPageStartShowableIndex(showableIndex);
        r.setPageStartIndexOfShowable(indexOfShowable);
        return r;
    }

    @Override
    protected Object execute() throws Exception {
        try {
            if (isCancelled()) {
                throw new CancellationException();
            }
            if (book == null) {
                throw new BookFileNotFoundException();
            }
            // The record comes from the constructor first, then from the saved record, then from a
            // new one. This ensures readRecord is non-null before clampChapter reads it.
            if (readRecord == null && readRecordDao != null) {
                readRecord = readRecordDao.getReadRecord(book.getBookID());
            }
            if (readRecord == null) {
                readRecord = ReadRecord.newInstance(book.getBookID());
            }
            List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
            ArrayList<ReaderLine> lines;
            if (book.getBookType() == Book.BookType.ONLINE) {
                lines = loadOnline(chapters);
            } else {
                lines = loadLocalText(chapters);
            }
            ReadingTask.onChapterLoaded();
            return new ReaderLoadResult(book, readRecord, chapters, lines);
        } finally {
            ReaderTaskHelper.remove(this);
        }
    }

    private ArrayList<ReaderLine> loadOnline(List<ChapterInfo> chapters) throws Exception {
        String bookId = book.getBookID();
        List<OnLineChapterInfo> infos = ChapterInfoCache.getChapterInfos(bookId);
        // A forced open reloads the list even when the cache has one.
        if (infos == null || infos.isEmpty() || force) {
            infos = ChapterInfoCache.loadChapterInfos(bookId);
        }
        if (infos.isEmpty()) {
            throw new Exception("章节列表为空");
        }
        for (int i = 0; i < infos.size(); i++) {
            ChapterInfo ci = new ChapterInfo(i, String.valueOf(infos.get(i).getName()));
            ci.setOnLineChapterInfo(infos.get(i));
            chapters.add(ci);
        }
        // Example: a saved index of 50 with 40 chapters becomes 39, and 39 is written back into
        // the record.
        int index = clampChapter(chapters.size());
        OnLineChapterInfo cur = infos.get(index);
        ArrayList<ReaderLine> lines = new ArrayList<ReaderLine>();
        lines.add(new ReaderLine(String.valueOf(cur.getName()), ReaderLine.TYPE_TITLE));
        File f = new File(PathUtil.getChapterPath(bookId, cur.getId()));
        // A chapter file of 10 bytes or less counts as not downloaded.
        if (!(f.isFile() && f.length() > 10)) {
            if (ChapterDownloadTask.isQueued(bookId, cur.getId())) {
                // The download queue is fetching this chapter: the reader waits for it.
                pending = true;
                lines.add(new ReaderLine("章节下载中...", ReaderLine.TYPE_NOTICE));
                return lines;
            }
            // A VIP book read by a VIP user is fetched even when the cache does not report the
            // chapter as available.
            boolean vipFree = book.isVip() && UserManager.isVip();
            boolean available = ChapterInfoCache.getChapterState(cur, book, cur.getCoin()) == ChapterInfoCache.STATE_AVAILABLE;
            // The server gives the content only for free, bought or VIP-free chapters.
            boolean downloaded = false;
            // Content is requested only for chapters the cache reports as available, or for
            // VIP-free reading. Any other chapter goes straight to the purchase notice without a
            // request.
            if (available || vipFree) {
                try {
                    downloaded = ChapterDownloadTask.downloadNow(cur, TaskApi.currentUserId(), bookId);
                } catch (ServerException e) {
                    // Refused by the server: the chapter is not bought.
                    downloaded = false;
                }
            }
            // Both a skipped download and a refused download give just the title line plus the
            // purchase notice.
            if (!downloaded) {
                lines.add(new ReaderLine("本章需要购买", ReaderLine.TYPE_NOTICE));
                return lines;
            }
        }
        // The file is read here if it was present to begin with, or after downloadNow reported
        // success.
        addTextLines(lines, readText(f));
        return lines;
    }

    /** 本地书第 index 章的行，序号与阅读时相同（全文搜索用）；chapters 得到全书章节 */
    /** 全文搜索用：本地 TXT 书按阅读时的分章得到每一章的行，文件只读一次 */
    public static List<List<ReaderLine>> loadLocalChapters(Book book) throws Exception {
        // Uses the same splitText and chapterLines as loadLocalText. The chapter and line order
        // therefore match what the reader shows for a TXT book.
        String text = readText(new File(PathUtil.getBookFilePath(book)));
        List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        boolean headed = splitText(text, book.getBookTitle(), chapters);
        List<List<ReaderLine>> all = new ArrayList<List<ReaderLine>>();
        for (ChapterInfo ci : chapters) {
            all.add(chapterLines(text, ci, headed));
        }
        return all;
    }

    private ArrayList<ReaderLine> loadLocalText(List<ChapterInfo> chapters) throws Exception {
        String path = PathUtil.getBookFilePath(book);
        File f = StringUtil.isEmpty(path) ? null : new File(path);
        // A null or empty path, or a path that is not a regular file, fails with
        // BookFileNotFoundException. getErrorMessage gives that exception its own message.
        if (f == null || !f.isFile()) {
            throw new BookFileNotFoundException();
        }
        if (book.getBookType() == Book.BookType.EPUB) {
            return loadEpub(f, chapters);
        }
        String text = readText(f);
        boolean headed = splitText(text, book.getBookTitle(), chapters);
        // splitText fills the full chapter list, but only the clamped current chapter is turned
        // into lines.
        return chapterLines(text, chapters.get(clampChapter(chapters.size())), headed);
    }

    /** TXT 分章：按“第…章”标题，没有标题时按固定长度；返回是否按标题分章 */
    private static boolean splitText(String text, String bookTitle, List<ChapterInfo> chapters) {
        List<int[]> ranges = new ArrayList<int[]>();
        Matcher m = CHAPTER_TITLE.matcher(text);
        List<String> titles = new ArrayList<String>();
        int last = -1;
        // Each heading closes the previous range at its own start. Text before the first heading
        // becomes an extra chapter, titled with the book title, only if it has non-space content.
        while (m.find()) {
            if (last >= 0) {
                ranges.add(new int[]{last, m.start()});
            } else if (m.start() > 0 && text.substring(0, m.start()).trim().length() > 0) {
                ranges.add(new int[]{0, m.start()});
                titles.add(bookTitle);
            }
            // Titles and ranges stay aligned by index. A heading's title is added immediately,
            // while its range is added when the next heading or the end of the text closes it.
            titles.add(m.group(1).trim());
            last = m.start();
        }
        if (last >= 0) {
            ranges.add(new int[]{last, text.length()});
        } else {
            // With no headings, the text is cut into fixed chunks titled with the book title and a
            // 1-based number, such as "Title(1)" and "Title(2)". The s == 0 clause makes empty
            // text still yield one empty chapter covering 0-0.
            for (int s = 0; s < text.length() || s == 0; s += PLAIN_CHUNK) {
                ranges.add(new int[]{s, Math.min(text.length(), s + PLAIN_CHUNK)});
                titles.add(bookTitle + "(" + (ranges.size()) + ")");
            }
        }
        for (int i = 0; i < ranges.size(); i++) {
            ChapterInfo ci = new ChapterInfo(i, titles.get(i));
            ci.setStartPosition(ranges.get(i)[0]);
            ci.setEndPosition(ranges.get(i)[1]);
            chapters.add(ci);
        }
        // The caller passes this flag on to chapterLines so it knows whether to strip headings.
        return last >= 0;
    }

    private static ArrayList<ReaderLine> chapterLines(String text, ChapterInfo ci, boolean headed) {
        ArrayList<ReaderLine> lines = new ArrayList<ReaderLine>();
        lines.add(new ReaderLine(ci.getTitle(), ReaderLine.TYPE_TITLE));
        String body = text.substring((int) ci.getStartPosition(), (int) ci.getEndPosition());
        String trimmed = body.trim();
        // Ranges found by headings start at the heading itself. The heading is therefore cut from
        // the trimmed body so it is not shown twice under the title line. Chunked text is never
        // stripped.
        if (headed && trimmed.startsWith(ci.getTitle())) {
            body = trimmed.substring(ci.getTitle().length());
        }
        addTextLines(lines, body);
        return lines;
    }

    /**
     * EPUB：章节为 OPF 的 spine 中的各 XHTML 文件，标题取第一个 h1-h3 或 title。
     * 书城的收费 EPUB 未整本购买时只能读第一章，其余章节抛出 EpubNeedBuyException。
     */
    private ArrayList<ReaderLine> loadEpub(File f, List<ChapterInfo> chapters) throws Exception {
        ZipFile zip = new ZipFile(f);
        try {
            // container.xml names the OPF file in the full-path attribute of its first rootfile
            // tag.
            String opfPath = attr(find(readEntry(zip, "META-INF/container.xml"), "<rootfile\\s[^>]*>"), "full-path");
            String opf = readEntry(zip, opfPath);
            // Spine hrefs are relative to the OPF's folder. For example, "OEBPS/content.opf" gives
            // base "OEBPS/", and an OPF at the zip root gives an empty base.
            String base = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
            Map<String, String> hrefs = new HashMap<String, String>();
            Matcher item = Pattern.compile("<item\\s[^>]*>").matcher(opf);
            while (item.find()) {
                hrefs.put(attr(item.group(), "id"), attr(item.group(), "href"));
            }
            List<String> pages = new ArrayList<String>();
            Matcher ref = Pattern.compile("<itemref\\s[^>]*>").matcher(opf);
            // Spine order sets chapter order. An itemref whose idref is not in the manifest is
            // skipped, and every page's HTML is kept for later lookup by index.
            while (ref.find()) {
                String href = hrefs.get(attr(ref.group(), "idref"));
                if (href == null) {
                    continue;
                }
                String html = readEntry(zip, base + href);
                String title = find(html, "(?s)<h[1-3][^>]*>.*?</h[1-3]>");
                title = title != null ? title : find(html, "(?s)<title>.*?</title>");
                title = title == null ? "" : Html.fromHtml(title).toString().trim();
                // Pages without a usable title are named with the book title and a 1-based chapter
                // number, for example "Title(3)" for the third chapter.
                chapters.add(new ChapterInfo(chapters.size(), title.length() > 0 ? title
                        : book.getBookTitle() + "(" + (chapters.size() + 1) + ")"));
                pages.add(html);
            }
            if (chapters.isEmpty()) {
                throw new Exception("章节列表为空");
            }
            int index = clampChapter(chapters.size());
            // Chapter 0 is always readable. A later chapter throws only when the book is a
            // downloaded one, has a score above 0, has not been bought by the current user, and is
            // not VIP-free for a VIP user.
            if (index > 0 && book.isDownloadBook() && book.getBookScore() > 0 && !bookExtraInfoDao.isBought(book.getBookID(), TaskApi.currentUserId())
                    && !(book.isVip() && UserManager.isVip())) {
                throw new EpubNeedBuyException(index);
            }
            String title = chapters.get(index).getTitle();
            ArrayList<ReaderLine> lines = new ArrayList<ReaderLine>();
            lines.add(new ReaderLine(title, ReaderLine.TYPE_TITLE));
            String html = pages.get(index);
            // Text is taken from the body tag onward so head content such as the title tag is left
            // out. A leading repeat of the chapter title is cut from the text.
            int body = html.indexOf("<body");
            String text = Html.fromHtml(body >= 0 ? html.substring(body) : html).toString().trim();
            addTextLines(lines, text.startsWith(title) ? text.substring(title.length()) : text);
            return lines;
        } finally {
            // Runs on both success and failure, so the zip file is closed after every open
            // attempt.
            zip.close();
        }
    }

    private static String readEntry(ZipFile zip, String name) throws Exception {
        ZipEntry e = zip.getEntry(name);
        if (e == null) {
            throw new Exception("EPUB 文件缺少 " + name);
        }
        // Entries are decoded as UTF-8. A missing entry fails with a message that names the entry.
        return new String(readAll(zip.getInputStream(e)), "UTF-8");
    }

    /** 读完并关闭流 */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group() : null;
    }

    private static String attr(String tag, String name) {
        // Matches name="value" or name='value' preceded by whitespace. The required leading space
        // and following "=" keep "id" from matching inside "idref". A null tag yields null.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag == null ? "" : tag);
        return m.find() ? m.group(1) : null;
    }

    private int clampChapter(int size) {
        // Example: an index of 7 with 5 chapters becomes 4, and -2 becomes 0. A size of 0 also
        // yields 0, so callers check for an empty list first.
        int index = Math.max(0, Math.min(readRecord.getChapterIndex(), size - 1));
        readRecord.setChapterIndex(index);
        return index;
    }

    public static void addTextLines(List<ReaderLine> lines, String text) {
        // Splits on LF or CRLF and drops blank or whitespace-only lines. Leading spaces on kept
        // lines are preserved.
        for (String line : text.split("\\r?\\n")) {
            if (line.trim().length() > 0) {
                lines.add(new ReaderLine(line, ReaderLine.TYPE_TEXT));
            }
        }
    }

    /** 读文本文件：UTF-8 解码失败时按 GBK */
    static String readText(File f) throws Exception {
        byte[] data = readAll(new FileInputStream(f));
        try {
            // Strict decoding reports malformed bytes instead of replacing them, which triggers
            // the GBK fallback. A byte-order mark is removed only on the UTF-8 path.
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data)).toString().replace("\uFEFF", "");
        } catch (CharacterCodingException e) {
            return new String(data, "GBK");
        }
    }

    public String getErrorMessage(Exception e) {
        if (e instanceof BookFileNotFoundException) {
            return "书籍文件不存在";
        }
        // Any other exception shows its own message, or a generic open-failure message when it has
        // none.
        return e == null || StringUtil.isEmpty(e.getMessage()) ? "打开书籍失败" : e.getMessage();
    }

    public boolean hasBook() {
        return book != null;
    }

    public Book getBook() {
        return book;
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    /** 当前章节仍在下载中 */
    public boolean isPending() {
        // Readers check this after success to know the chapter lines are only a download notice.
        return pending;
    }
}
