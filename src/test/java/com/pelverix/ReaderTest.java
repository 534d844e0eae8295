package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.ReaderHelper;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The reading screen (R1–R5): a txt book imported as the shelf does, opened as the shelf opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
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
        Context ctx = RuntimeEnvironment.getApplication();
        File file = new File(ctx.getFilesDir(), name + ".txt");
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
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

    /** R1: a txt book opens split at its chapter headings and reopens on the page where it was left. */
    @Test
    public void txtBookReopensWhereItWasLeft() throws Exception {
        Book book = importTxt("r1");
        ActivityController<BookReadingActivityNew> c = open(book);
        assertEquals(3, helper(c.get()).getChapterSize());
        tap(c.get(), 0.9f);
        tap(c.get(), 0.9f);
        assertEquals(2, helper(c.get()).getPageIndex());
        c.pause().stop().destroy();
        Start.settle();
        BookReadingActivityNew again = open(book).get();
        assertEquals(0, helper(again).getChapterIndex());
        assertEquals(2, helper(again).getPageIndex());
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

    /** R4: a larger font lays the chapter out on more pages. */
    @Test
    public void largerFontGivesMorePages() throws Exception {
        BookReadingActivityNew a = open(importTxt("r4")).get();
        int before = helper(a).getPageCount();
        for (int i = 0; i < 3; i++) a.findViewById(R.id.layout_reader_style_font_size_plus).performClick();
        Start.settle();
        assertTrue(helper(a).getPageCount() > before);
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
}
