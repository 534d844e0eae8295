/*
 * Exercises the reading screen's text selection, notes, sharing and read-aloud by feeding real
 * touch events to the reader and selection views. longPress holds on the middle row of the current
 * page to select its paragraph and returns that row's line, so a test can find the resulting
 * record or page again; action then scans the SelectionView for a point that maps to the given
 * entry of its action bar and taps it, so a test calls longPress before each action. Results are
 * read from the clipboard, the injected PageInfoPositionRecordDao, started intents and dialogs,
 * and the reader helper's chapter, page and row state.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookNoteAddActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.ReaderHelper;
import com.pelverix.activity.TranslationActivity;
import com.pelverix.activity.UserNotesActivity;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;
import server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/** Reading-screen selection, excerpt and book share, and read-aloud (issue 17, R8–R11). */
@RunWith(RobolectricTestRunner.class)
public class ReaderSelectionTest {

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    /** A long press on the page's middle row: selects its paragraph and returns that line. */
    private static int longPress(BookReadingActivityNew a) throws Exception {
        SimpleReaderView v = ReaderTest.reader(a);
        List<ReaderHelper.Row> rows = ReaderTest.helper(a).getPageRows();
        // Index size / 2 picks the middle row, e.g. 20 rows give index 10; a page with no rows
        // makes get throw.
        ReaderHelper.Row row = rows.get(rows.size() / 2);
        // y is the row's vertical middle shifted down by 16dp in pixels: with density 2, top 100
        // and bottom 140 it is 32 + 120 = 152.
        float y = 16 * v.getResources().getDisplayMetrics().density + (row.top + row.bottom) / 2;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        // The UP carries an event time 700 ms after the DOWN, a hold the view treats as a long
        // press, while action's 50 ms gap stands for a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
        // The selection bar is drawn only after pending work runs, so action can find it.
        Start.settle();
        return row.line;
    }

    /** Taps the selection bar's action (index into SelectionView.ACTIONS). */
    private static void action(BookReadingActivityNew a, int index) throws Exception {
        SelectionView sel = a.findViewById(R.id.act_read_sel_canvas_sv);
        // Scans the view on a 4-pixel grid, row by row, and taps the first point whose actionAt
        // answer equals index.
        for (int y = 0; y < sel.getHeight(); y += 4) {
            for (int x = 0; x < sel.getWidth(); x += 4) {
                if (sel.actionAt(x, y) == index) {
                    long t = SystemClock.uptimeMillis();
                    sel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    sel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    Start.settle();
                    return;
                }
            }
        }
        // Reached when no grid point maps to index, for instance when no selection bar is showing.
        throw new AssertionError("no action " + index);
    }

    /**
     * R8: on a selected paragraph, copy fills the clipboard; a note refuses empty text and is saved
     * with its text; underline then delete mark go through the record table; translate opens its screen.
     */
    @Test
    public void selectionCopyNoteUnderlineDeleteTranslate() throws Exception {
        Book book = ReaderTest.importTxt("r8");
        BookReadingActivityNew a = ReaderTest.open(book).get();
        PageInfoPositionRecordDao dao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PageInfoPositionRecordDao.class);

        longPress(a);
        // Index 0 copies; this test also uses 1 for a note, 2 for underline, 3 for translate and 5
        // for delete mark, and the share test uses 4.
        action(a, 0);
        assertEquals("文本复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("内容很长很长"));

        longPress(a);
        action(a, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookNoteAddActivity.class.getName(), next.getComponent().getClassName());
        BookNoteAddActivity note = Robolectric.buildActivity(BookNoteAddActivity.class, next).setup().get();
        // Saved with an empty field, to check the refusal.
        note.findViewById(R.id.act_book_note_add_save).performClick();
        assertEquals("请输入笔记内容", ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.act_book_note_add_edit)).setText("好句子");
        note.findViewById(R.id.act_book_note_add_save).performClick();
        // The record is read only after the note's result has been handed back to the reader.
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        // Type 1 records are notes; the underline checks below read type 2.
        PageInfoPositionRecord saved = dao.findByBookAndType(book.getBookID(), 1).get(0);
        assertEquals("好句子", saved.getRemarksText());

        ReaderTest.tap(a, 0.9f);
        int line = longPress(a);
        action(a, 2);
        PageInfoPositionRecord under = dao.findByBookAndType(book.getBookID(), 2).get(0);
        // The underline starts on the line longPress returned.
        assertEquals(line, under.getStartShowableIndex());
        assertEquals(0, under.getOpState());
        longPress(a);
        action(a, 5);
        // Deleting the mark leaves the record in place and changes its opState from 0 to 2, which
        // is why get(0) still finds it.
        assertEquals(2, dao.findByBookAndType(book.getBookID(), 2).get(0).getOpState());

        longPress(a);
        action(a, 3);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(TranslationActivity.class.getName(), next.getComponent().getClassName());
        // The translation screen receives the selected paragraph in its text extra.
        assertTrue(next.getStringExtra("text").contains("内容很长很长"));
    }

    /** R9: share on a selection of an online book builds the card with its QR code and shares the picture with the excerpt. */
    @Test
    public void excerptCardIsSharedAsPicture() throws Exception {
        Book book = ReaderFeaturesTest.onlineBook("b104");
        BookReadingActivityNew a = ReaderTest.open(book).get();
        int line = longPress(a);
        // The text of the pressed row, which the shared text must contain later.
        String row = ReaderTest.helper(a).getPageRows().stream().filter(r -> r.line == line).findFirst().get().text;
        action(a, 4);
        ReaderTest.until(() -> a.findViewById(R.id.layout_reader_share_root_layout).getVisibility() == View.VISIBLE);
        // Settled again after the panel shows, so the QR code has been drawn into its ImageView.
        Start.settle();
        android.widget.ImageView qr = a.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        assertNotNull(qr.getDrawable());
        a.findViewById(R.id.layout_reader_share_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Pressing share hides the card panel while the dialog of share targets is open.
        assertEquals(View.GONE, a.findViewById(R.id.layout_reader_share_root_layout).getVisibility());
        shadowOf(dialog).clickOnItem(0);
        // The started intent wraps the send intent in EXTRA_INTENT, as Intent.createChooser does.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(row));
        // The shared text carries the book's link with its id as well as the excerpt.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("bookid=b104"));
    }

    /**
     * J58: an underline made in the reader shows under 我的笔记 in the user centre, in its book's
     * notes; a tap on it opens the reader at its page.
     */
    @Test
    public void myNotesOpenReaderAtNote() throws Exception {
        Book book = ReaderTest.importTxt("j58");
        ActivityController<BookReadingActivityNew> c = ReaderTest.open(book);
        ReaderTest.tap(c.get(), 0.9f);
        int line = longPress(c.get());
        action(c.get(), 2);
        // Reading moves on to the next chapter first, so the reader opened from the note later
        // must go back to chapter 0 rather than resume where reading stopped.
        c.get().findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        ReaderTest.until(() -> ReaderTest.helper(c.get()).getChapterIndex() == 1);
        c.pause().stop().destroy();
        MainActivity main = ShelfTest.open();
        main.openMenuDrawer();
        Start.settle();
        ArrayList<View> rows = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(rows, "我的笔记", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        // The first UserNotesActivity lists books with their note counts; the one underline gives
        // its book a count of one.
        UserNotesActivity books = Robolectric.buildActivity(UserNotesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = books.findViewById(R.id.act_user_notes_list);
        assertEquals("1条笔记", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_user_notes_list_num)).getText());
        list.performItemClick(null, 0, 0);
        // The same activity class, built from the intent the book's row started, lists that book's
        // notes.
        UserNotesActivity notes = Robolectric.buildActivity(UserNotesActivity.class, shadowOf(books).getNextStartedActivity()).setup().get();
        list = notes.findViewById(R.id.act_user_notes_list);
        // The row's own click handler, reached by clicking the view getView returns, starts the
        // reader at the note.
        list.getAdapter().getView(0, null, list).performClick();
        BookReadingActivityNew a = Robolectric.buildActivity(BookReadingActivityNew.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        ReaderTest.until(() -> ReaderTest.helper(a) != null && ReaderTest.helper(a).getPageCount() > 0);
        assertEquals(0, ReaderTest.helper(a).getChapterIndex());
        // The page shown must contain the underlined line, not only the chapter's start.
        assertTrue(ReaderTest.helper(a).getPageRows().stream().anyMatch(r -> r.line == line));
    }

    /** R10: 分享本书 offers the book's title and link to the share sheet; 书籍详情 opens the details screen. */
    @Test
    public void shareBookAndOpenDetails() throws Exception {
        BookReadingActivityNew a = ReaderTest.open(ReaderTest.importTxt("r10")).get();
        ReaderTest.tap(a, 0.5f);
        ReaderTest.moreMenu(a, R.id.popup_book_reading_menu_share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The book's title, r10 as the file was imported, appears inside 《》 in the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("《r10》"));

        ReaderTest.moreMenu(a, R.id.popup_book_reading_menu_book_detail);
        assertEquals(BookDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * R11: 朗读 reads the page sentence by sentence and goes on to the next page; with speech on, a
     * middle tap opens its menu, where 上一章 on the first chapter is refused and speed, speaker and
     * sleep timer apply.
     */
    @Test
    public void readAloudQueuesPagesWithSpeedSpeakerAndTimer() throws Exception {
        ActivityController<BookReadingActivityNew> c = ReaderTest.open(ReaderTest.importTxt("r11"));
        BookReadingActivityNew a = c.get();
        ReaderTest.tap(a, 0.5f);
        // Read-aloud starts on page 0; reaching page 1 without any page turn shows it goes on to
        // the next page by itself.
        a.findViewById(R.id.layout_reader_bottom_menu_yunyin).performClick();
        Start.settle();
        assertEquals(0, ReaderTest.helper(a).getPageIndex());
        ReaderTest.until(() -> ReaderTest.helper(a).getPageIndex() == 1);
        assertEquals(1, ReaderTest.helper(a).getPageIndex());

        // With speech on, the middle tap opens the speech menu instead of the reading menu.
        ReaderTest.tap(a, 0.5f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_reader_yuyin_menu_root).getVisibility());
        a.findViewById(R.id.layout_reader_yuyin_page_pre).performClick();
        // The book is on its first chapter, so going to the previous chapter is refused.
        assertEquals("当前已是第一章", ShadowToast.getTextOfLatestToast());
        SeekBar speed = a.findViewById(R.id.layout_reader_yuyin_seek_bar_day);
        speed.setProgress(80);
        // setProgress alone does not store the speed; onStopTrackingTouch, as called when a drag
        // ends, saves the progress as the speed.
        a.onStopTrackingTouch(speed);
        assertEquals(80, SettingService.getTtsSpeed());
        TextView speaker = a.findViewById(R.id.layout_reader_yuyin_speaker_2);
        speaker.performClick();
        assertTrue(speaker.isSelected());
        RadioButton timer = a.findViewById(R.id.layout_reader_yuyin_time_15);
        timer.performClick();
        // A label starting with 14: shows the 15-minute sleep timer has started counting down.
        ReaderTest.until(() -> timer.getText().toString().startsWith("14:"));
        assertTrue(timer.getText().toString().startsWith("14:"));
        c.pause().stop().destroy();
    }

    /**
     * R11: 朗读 tapped while an online book's page is still on its way reads that page once it comes;
     * 评论 then waits for the page.
     */
    @Test
    public void readAloudBeforePageArrivesReadsItOnArrival() throws Exception {
        BookReadingActivityNew a;
        synchronized (BackendServer.store()) { // the stand-in holds its answers until the taps are handled
            a = Robolectric.buildActivity(BookReadingActivityNew.class, BookReadingActivityNew.createIntent(
                    RuntimeEnvironment.getApplication(), ReaderFeaturesTest.onlineBook("b104"))).setup().get();
            a.findViewById(R.id.layout_reader_bottom_menu_comments).performClick(); // no chapter to discuss yet
            a.findViewById(R.id.layout_reader_bottom_menu_yunyin).performClick();
            Start.settle();
            // No page yet, which shows both taps above were handled before the content arrived.
            assertNull(ReaderTest.reader(a).getCurPageInfo());
            // The comments tap started no activity, since no chapter is there to discuss.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // Once the lock is released the page arrives; passing page 0 or chapter 0 shows the queued
        // read-aloud ran and moved on.
        ReaderTest.until(() -> ReaderTest.helper(a) != null
                && (ReaderTest.helper(a).getPageIndex() > 0 || ReaderTest.helper(a).getChapterIndex() > 0));
        assertTrue(ReaderTest.helper(a).getPageIndex() > 0 || ReaderTest.helper(a).getChapterIndex() > 0);
    }
}
