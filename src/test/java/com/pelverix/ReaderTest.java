package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookDirNewActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.ReaderHelper;
import com.pelverix.core.FontThemeProvider;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.BookDao;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.task.BookImportTask;
import com.pelverix.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roboguice.RoboGuice;

/** The reading screen (R1–R5): txt and epub books imported as the shelf does, opened as the shelf opens them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    /** Settles until the condition holds (background work is slow on a shared machine). */
    static void until(java.util.function.BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 20 && !cond.getAsBoolean(); i++) Start.settle();
    }

    /** A txt file of three chapters, imported through BookImportTask. */
    static Book importTxt(String name) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            sb.append("第").append(c).append("章 标题").append(c).append("\n");
            for (int i = 0; i < 60; i++) sb.append("这是第").append(c).append("章的第").append(i).append("行文字，内容很长很长。\n");
        }
        return importFile(name + ".txt", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An epub of three XHTML chapters, listed in its manifest in reverse and in its spine in order. */
    static byte[] epub() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String items = "", spine = "";
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write("<container><rootfiles><rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>".getBytes(StandardCharsets.UTF_8));
            for (int c = 1; c <= 3; c++) {
                items = "<item id=\"c" + c + "\" href=\"c" + c + ".xhtml\"/>" + items;
                spine += "<itemref idref=\"c" + c + "\"/>";
                StringBuilder html = new StringBuilder("<html><head><title>书</title></head><body><h1>第" + c + "章</h1>");
                for (int i = 0; i < 60; i++) html.append("<p>这是第").append(c).append("章的第").append(i).append("段文字，内容很长很长。</p>");
                zip.putNextEntry(new ZipEntry("OEBPS/c" + c + ".xhtml"));
                zip.write((html + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry("OEBPS/book.opf"));
            zip.write(("<package><manifest>" + items + "</manifest><spine>" + spine + "</spine></package>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** A book file imported through BookImportTask, as the shelf imports it. */
    static Book importFile(String fileName, byte[] data) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File file = new File(ctx.getFilesDir(), fileName);
        Files.write(file.toPath(), data);
        final Book[] out = new Book[1];
        final boolean[] done = new boolean[1];
        new BookImportTask(ctx, file) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                out[0] = (Book) data;
            }

            @Override
            protected void onFinally() {
                done[0] = true;
            }
        }.execute();
        until(() -> done[0]);
        assertNotNull(out[0]);
        return out[0];
    }

    static ActivityController<BookReadingActivityNew> open(Book book) throws Exception {
        ActivityController<BookReadingActivityNew> c = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createIntent(RuntimeEnvironment.getApplication(), book)).setup();
        until(() -> helper(c.get()) != null && helper(c.get()).getPageCount() > 0);
        return c;
    }

    static ReaderHelper helper(BookReadingActivityNew a) {
        return reader(a).getHelper();
    }

    static SimpleReaderView reader(BookReadingActivityNew a) {
        return a.findViewById(R.id.act_book_reading_layout);
    }

    /** A finger tap at the given fraction of the page's width. */
    static void tap(BookReadingActivityNew a, float xFraction) throws Exception {
        SimpleReaderView v = reader(a);
        float x = v.getWidth() * xFraction, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Start.settle();
    }

    /** Opens the bottom menu's more popup and taps its item. */
    static void moreMenu(BookReadingActivityNew a, int item) {
        a.findViewById(R.id.layout_reader_bottom_menu_more_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /**
     * Opens the book (three chapters), goes to the given chapter with the menu's next-chapter button,
     * turns to its page 2 and closes; the book reopens on that page. Returns the reopened screen.
     */
    static BookReadingActivityNew leaveAndReopen(Book book, int chapter) throws Exception {
        ActivityController<BookReadingActivityNew> c = open(book);
        assertEquals(3, helper(c.get()).getChapterSize());
        for (int i = 0; i < chapter; i++) {
            c.get().findViewById(R.id.layout_reader_progress_chapter_next).performClick();
            until(() -> helper(c.get()).getChapterIndex() == chapter);
        }
        tap(c.get(), 0.9f);
        tap(c.get(), 0.9f);
        assertEquals(2, helper(c.get()).getPageIndex());
        c.pause().stop().destroy();
        Start.settle();
        BookReadingActivityNew again = open(book).get();
        assertEquals(chapter, helper(again).getChapterIndex());
        assertEquals(2, helper(again).getPageIndex());
        return again;
    }

    /** Three taps on the font-size plus button lay the chapter out on more pages. */
    static void largerFontGivesMorePages(BookReadingActivityNew a) throws Exception {
        int before = helper(a).getPageCount();
        for (int i = 0; i < 3; i++) a.findViewById(R.id.layout_reader_style_font_size_plus).performClick();
        Start.settle();
        assertTrue(helper(a).getPageCount() > before);
    }

    /** R1: a txt book opens split at its chapter headings and reopens on the page where it was left. */
    @Test
    public void txtBookReopensWhereItWasLeft() throws Exception {
        leaveAndReopen(importTxt("r1"), 0);
    }

    /** R1, R3, R4 for an epub: chapters in spine order, a chapter jump, reopening, a larger font. */
    @Test
    public void epubBookReadsSpineChaptersAndReopensWhereItWasLeft() throws Exception {
        BookReadingActivityNew a = leaveAndReopen(importFile("e1.epub", epub()), 1);
        assertEquals("第2章", helper(a).getChapterTitle());
        largerFontGivesMorePages(a);
    }

    /**
     * R1 errors, for store epubs: without its file the reader gives way to the book's details; a paid
     * one not bought opens its first chapter, and the next one brings the buy sheet instead.
     */
    @Test
    public void storeEpubErrorsLeadToDetailsOrBuySheet() throws Exception {
        Book missing = storeEpub("e-missing", null);
        BookReadingActivityNew lost = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createIntent(RuntimeEnvironment.getApplication(), missing)).setup().get();
        until(lost::isFinishing);
        assertEquals(BookDetailsActivity.class.getName(), shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
        BookReadingActivityNew paid = open(storeEpub("e-paid", epub())).get();
        paid.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        View sheet = paid.findViewById(R.id.act_signle_buy_include_child_buy_dialog);
        until(() -> sheet.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(0, helper(paid).getChapterIndex());
    }

    /** A paid epub downloaded from the store, on the shelf as a DB row; its file holds data unless null. */
    static Book storeEpub(String id, byte[] data) throws Exception {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(id);
        book.setBookFormat("epub");
        book.setBookFrom(Book.FROM_DOWNLOAD);
        book.setBookURL("http://127.0.0.1/" + id + ".epub");
        book.setBookScore(1.5f);
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class).saveBook(book);
        if (data != null) Files.write(new File(PathUtil.getBookFilePath(book)).toPath(), data);
        return book;
    }

    /** R2: taps at the right and left turn pages; a tap in the middle opens the bottom menu. */
    @Test
    public void tapsTurnPagesAndMiddleOpensMenu() throws Exception {
        BookReadingActivityNew a = open(importTxt("r2")).get();
        tap(a, 0.9f);
        assertEquals(1, helper(a).getPageIndex());
        tap(a, 0.1f);
        assertEquals(0, helper(a).getPageIndex());
        tap(a, 0.5f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_reader_bottom_menu_root).getVisibility());
    }

    /** R3: the menu's next-chapter button opens the next chapter at its first page. */
    @Test
    public void nextChapterButtonOpensNextChapter() throws Exception {
        BookReadingActivityNew a = open(importTxt("r3")).get();
        tap(a, 0.9f);
        a.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        until(() -> helper(a).getChapterIndex() == 1);
        assertEquals(1, helper(a).getChapterIndex());
        assertEquals(0, helper(a).getPageIndex());
    }

    /** R3: dragging the progress bar to 60% turns to the page at 60% of the chapter. */
    @Test
    public void progressBarSeeksToItsPage() throws Exception {
        BookReadingActivityNew a = open(importTxt("r3s")).get();
        SeekBar bar = a.findViewById(R.id.layout_reader_progress_seekbar_day);
        bar.setProgress(60);
        a.onProgressChanged(bar, 60, true);
        a.onStopTrackingTouch(bar);
        assertEquals(0.6 * helper(a).getPageCount(), helper(a).getPageIndex(), 1.0);
    }

    /**
     * R3, R6, R8: 目录 of a txt book lists its chapters, its notes and the bookmark 添加书签 kept;
     * each row takes the reader there.
     */
    @Test
    public void directoryGoesToChapterNoteAndBookmark() throws Exception {
        Book book = importTxt("r6");
        BookReadingActivityNew a = open(book).get();
        tap(a, 0.9f);
        tap(a, 0.5f);
        moreMenu(a, R.id.popup_book_reading_menu_market_tv);
        until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        PageInfoPositionRecord note = new PageInfoPositionRecord();
        note.setBookId(book.getBookID());
        note.setActionType(1);
        note.setChapterIndex(2);
        note.setPageStartShowableIndex(40);
        note.setOriginalText("第3章的第39行");
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PageInfoPositionRecordDao.class).saveOrUpdate(note);
        int[] tabs = {R.id.act_book_dir_tab_dir, R.id.act_book_dir_tab_note, R.id.act_book_dir_tab_mark};
        int[] chapters = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.layout_reader_bottom_menu_dir).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            BookDirNewActivity dir = Robolectric.buildActivity(BookDirNewActivity.class, next).setup().get();
            dir.findViewById(tabs[i]).performClick();
            ListView list = dir.findViewById(R.id.act_book_dir_list);
            assertEquals(i == 0 ? 3 : 1, list.getCount());
            if (i == 1) list.getAdapter().getView(0, null, list).performClick();
            else list.performItemClick(null, i == 0 ? 1 : 0, 0);
            shadowOf(a).receiveResult(next, Activity.RESULT_OK, shadowOf(dir).getResultIntent());
            int chapter = chapters[i];
            until(() -> helper(a).getChapterIndex() == chapter);
            assertEquals(chapter, helper(a).getChapterIndex());
            if (i == 1) assertTrue(helper(a).getPageRows().stream().anyMatch(r -> r.line == 40));
        }
        assertEquals(1, helper(a).getPageIndex());
    }

    /** R4: a background theme colours the page; a reopened book keeps its larger font. */
    @Test
    public void themeColoursPageAndReopenKeepsFontSize() throws Exception {
        Book book = importTxt("r4k");
        ActivityController<BookReadingActivityNew> c = open(book);
        GridView grid = c.get().findViewById(R.id.layout_reader_style_font_theme_lv);
        grid.performItemClick(null, 2, 2);
        int[] ground = new int[1];
        reader(c.get()).draw(new Canvas() {
            @Override
            public void drawColor(int color) {
                ground[0] = color;
            }
        });
        assertEquals(FontThemeProvider.getTheme("3").getBgColor(), ground[0]);
        largerFontGivesMorePages(c.get());
        int pages = helper(c.get()).getPageCount();
        c.pause().stop().destroy();
        Start.settle();
        assertEquals(pages, helper(open(book).get()).getPageCount());
    }

    /** R4: the dimmer leaves a new reader's page uncovered; brightness 30 on the bar is 30 again on reopening. */
    @Test
    public void brightnessBarIsKeptOnReopen() throws Exception {
        Book book = importTxt("r4b");
        ActivityController<BookReadingActivityNew> c = open(book);
        assertEquals(0f, c.get().findViewById(R.id.act_book_reading_top_panel).getAlpha(), 0f);
        SeekBar bar = c.get().findViewById(R.id.layout_reader_style_seekbar_day);
        bar.setProgress(30);
        c.get().onProgressChanged(bar, 30, true);
        c.pause().stop().destroy();
        Start.settle();
        assertEquals(30, ((SeekBar) open(book).get().findViewById(R.id.layout_reader_style_seekbar_day)).getProgress());
    }

    /** R4: a larger font lays the chapter out on more pages. */
    @Test
    public void largerFontGivesMorePages() throws Exception {
        largerFontGivesMorePages(open(importTxt("r4")).get());
    }

    /**
     * R5: a minute and more of reading is kept in the read log when the screen closes. The screen's
     * class is instrumented here so that its System.currentTimeMillis follows the test clock.
     */
    @Test
    @Config(instrumentedPackages = "com.pelverix.activity.BookReadingActivityNew")
    public void readingTimeIsLoggedOnClose() throws Exception {
        Book book = importTxt("r5");
        ActivityController<BookReadingActivityNew> c = open(book);
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
            tap(c.get(), 0.9f);
        }
        c.pause().stop().destroy();
        File log = new File(PathUtil.getDataDir() + "rl.rlg_send_no");
        until(() -> log.exists());
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(book.getBookID()));
    }

    /** R5: reading times saved while the pending log is being sent (on a slow reply) stay pending for the next send. */
    @Test
    public void readLogsSavedDuringASendAreKept() throws Exception {
        File log = new File(PathUtil.getDataDir() + "rl.rlg_send_no");
        java.util.function.Supplier<String> text = () -> {
            try {
                return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "";
            }
        };
        ReadTimeItem[] items = new ReadTimeItem[5];
        for (int i = 0; i <= 4; i++) {
            items[i] = new ReadTimeItem();
            items[i].setBookId("rl47-" + i);
            items[i].setReadTime(60);
        }
        ReadLog.saveReadLog(items[0]);
        until(() -> text.get().contains("rl47-0"));
        synchronized (server.BackendServer.store()) { // the stand-in answers the upload only after this block
            ReadLog.sendReadLog(); // as the shell does at start-up
            Thread.sleep(1000);
            for (int i = 1; i <= 4; i++) ReadLog.saveReadLog(items[i]);
            for (int n = 0; n < 20 && !text.get().contains("rl47-4"); n++) Thread.sleep(50);
        }
        until(() -> text.get().contains("rl47-4") && !text.get().contains("rl47-0"));
        for (int i = 1; i <= 4; i++) assertTrue(text.get(), text.get().contains("rl47-" + i));
    }
}
