/*
 * Drives the reading screen under Robolectric through its real views, menus and child screens,
 * each test starting from the state Start.prepare() sets up and checking results in toasts,
 * dialogs, started intents, the BackendServer store or the RoboGuice-injected BookDao. Child
 * screens such as search and chapter discussion are not started by the framework: a test takes the
 * intent the reader started, builds that activity itself with Robolectric.buildActivity, and hands
 * its result back through shadowOf(reader).receiveResult, so the reader gets the same request and
 * result pair it would get on a device. Work that completes later is awaited with ReaderTest.until
 * before any assertion. onlineBook builds the bare online Book that several tests open, here and
 * in ReaderSelectionTest.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadChapterDiscussActivity;
import com.pelverix.activity.BookReadSearchActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.BookDao;
import api.UserApi;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import server.BackendServer;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReglexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import roboguice.RoboGuice;

/** Online books and the reading screen's features (issue 17), from a book opened as the shelf opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderFeaturesTest {

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    /** R1 (online): a book of the stand-in's catalogue on the shelf opens on its first chapter. */
    @Test
    public void onlineBookOpensFromStandIn() throws Exception {
        // The Book carries only its id, title, format and source; the chapter list the assertions
        // below check has to be loaded by the reader when it opens.
        Book book = onlineBook("b101");
        // Saved through the same injected BookDao the app uses, so the book is already on the
        // shelf when the reader opens it.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class).saveBook(book);
        BookReadingActivityNew a = ReaderTest.open(book).get();
        // A chapter count above one together with index 0 shows the chapter list loaded and the
        // reader stands at the first chapter.
        assertTrue(ReaderTest.helper(a).getChapterSize() > 1);
        assertEquals(0, ReaderTest.helper(a).getChapterIndex());
    }

    /** R6: 添加书签 from the more menu of an online book sends the bookmark to the stand-in for the signed-in user. */
    @Test
    public void bookmarkFromMoreMenuReachesBackend() throws Exception {
        // A signed-in user is needed because BackendServer keys bookmarks by user id, and the last
        // assertion reads them under this user.
        User user = VipTest.login("13900077006");
        Book book = onlineBook("b103");
        BookReadingActivityNew a = ReaderTest.open(book).get();
        // A middle tap opens the reading menu, from which moreMenu picks the bookmark item.
        ReaderTest.tap(a, 0.5f);
        ReaderTest.moreMenu(a, R.id.popup_book_reading_menu_market_tv);
        // The bookmark reaches the server only later, so the test waits for the success toast
        // before reading the store.
        ReaderTest.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The first bookmark stored under this user must be the one for b103.
        assertEquals("b103", BackendServer.store().bookmarks.get(user.getUserID()).get(0).get("bookId"));
    }

    /** R14: leaving a store book opened from its details page asks to keep it; 确定 puts it on the shelf, shown there at once. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // the books come below the sign-in header
    public void exitOffersToKeepOnlineBookOnShelf() throws Exception {
        // The shelf is created and settled first so that it already exists under the details page
        // and the reader, as when a user starts from it.
        ActivityController<MainActivity> shelf = Robolectric.buildActivity(MainActivity.class).setup();
        Start.settle();
        shelf.pause().stop(); // under the details page and the reader
        // Opening through the details page is the case in which leaving the reader asks whether to
        // keep the book.
        Activity details = VipTest.open(BookDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "b105", "", "test"));
        details.findViewById(R.id.act_book_details_read).performClick();
        // The read button only records the started intent; the reader is built from that intent so
        // it carries what the details page passed.
        BookReadingActivityNew a = Robolectric.buildActivity(BookReadingActivityNew.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // Back is sent only once the reader has a helper with laid-out pages, so the dialog is
        // shown for a loaded book.
        ReaderTest.until(() -> ReaderTest.helper(a) != null && ReaderTest.helper(a).getPageCount() > 0);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("喜欢本书就放入书架吧！", shadowOf(dialog).getMessage().toString());
        // The positive button is the one that keeps the book; the DAO lookup below proves it was
        // saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BookDao dao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class);
        // Saving and finishing may complete after the click returns, so finishing is awaited
        // before either is asserted.
        ReaderTest.until(() -> a.isFinishing());
        assertNotNull(dao.findBook("b105"));
        assertTrue(a.isFinishing());
        shelf.restart().resume(); // back on the shelf, no restart of the app
        // The expected text is the title BackendServer holds for b105, since the shelf lists the
        // saved book by that title.
        String title = BackendServer.store().books.get("b105").title;
        // The shelf was only restarted and resumed, not recreated, so its list has to refresh on
        // resume for the title to appear.
        ReaderTest.until(() -> Start.visibleTexts(shelf.get()).contains(title));
        assertTrue(Start.visibleTexts(shelf.get()).contains(title));
    }

    /** R7: 全文搜索 from the more menu; an empty keyword is refused, a hit opens its chapter on its page. */
    @Test
    public void searchRefusesEmptyKeywordAndFindsText() throws Exception {
        BookReadingActivityNew a = ReaderTest.open(ReaderTest.importTxt("r7")).get();
        ReaderTest.tap(a, 0.5f);
        ReaderTest.moreMenu(a, R.id.popup_book_reading_menu_search_tv);
        // The more menu's search item starts BookReadSearchActivity; this intent is used both to
        // build that screen and to pair its result with the request.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookReadSearchActivity.class.getName(), next.getComponent().getClassName());
        BookReadSearchActivity search = Robolectric.buildActivity(BookReadSearchActivity.class, next).setup().get();
        // Pressed while the field is still empty, to check the refusal.
        search.findViewById(R.id.act_book_read_search_btn).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.act_book_read_search_edit)).setText("第2章的第50行");
        search.findViewById(R.id.act_book_read_search_btn).performClick();
        ListView list = search.findViewById(R.id.act_book_read_search_list);
        ReaderTest.until(() -> list.getAdapter().getCount() > 0);
        // Exactly one hit is expected because the keyword occurs once in the imported text.
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the hit sets the search screen's result intent instead of starting another
        // activity.
        list.performItemClick(null, 0, 0);
        Intent data = shadowOf(search).getResultIntent();
        // The result is delivered as the answer to next, so the reader handles it as the reply to
        // its own search.
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, data);
        // Index 1 is the second chapter, where the hit lies.
        ReaderTest.until(() -> ReaderTest.helper(a).getChapterIndex() == 1);
        // getStartIndex is compared with the rows' line numbers, so it is the line on which the
        // hit begins.
        int line = ((ReglexUtil.SearchResult) data.getSerializableExtra("search_result")).getStartIndex();
        assertEquals(1, ReaderTest.helper(a).getChapterIndex());
        // The page shown must contain the hit's line with the matched text, not merely the
        // chapter's first page.
        assertTrue(ReaderTest.helper(a).getPageRows().stream().anyMatch(r -> r.line == line && r.text.contains("第50")));
    }

    /**
     * Builds the smallest online Book, its id doubling as title; nothing is stored, so text and
     * chapters come from BackendServer once a reader opens it. Package-private so
     * ReaderSelectionTest builds its online books the same way.
     */
    static Book onlineBook(String id) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(id);
        book.setBookFormat("online");
        book.setBookFrom(Book.FROM_ONLINE);
        return book;
    }

    /** R7 (online): a hit in a downloaded chapter of an online book opens on the line that holds it. */
    @Test
    public void onlineSearchHitOpensItsLine() throws Exception {
        Book book = onlineBook("b105");
        BookReadingActivityNew a = ReaderTest.open(book).get();
        // The search runs only after chapter b105c3's file exists, since the hit must lie in a
        // downloaded chapter.
        ReaderTest.until(() -> new File(PathUtil.getChapterPath("b105", "b105c3")).exists());
        Intent next = BookReadSearchActivity.createIntent(a, book);
        // Started directly with request code 114 instead of through the menu; receiveResult below
        // matches the result to this intent.
        a.startActivityForResult(next, 114);
        BookReadSearchActivity search = Robolectric.buildActivity(BookReadSearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.act_book_read_search_edit)).setText("第3章，第5段");
        search.findViewById(R.id.act_book_read_search_btn).performClick();
        ListView list = search.findViewById(R.id.act_book_read_search_list);
        ReaderTest.until(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent data = shadowOf(search).getResultIntent();
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, data);
        // Index 2 is the third chapter, the one whose file was awaited above.
        ReaderTest.until(() -> ReaderTest.helper(a).getChapterIndex() == 2);
        int line = ((ReglexUtil.SearchResult) data.getSerializableExtra("search_result")).getStartIndex();
        assertTrue(ReaderTest.helper(a).getPageRows().stream().anyMatch(r -> r.line == line && r.text.contains("第5段")));
    }

    /**
     * R15: the badge counts the chapter's discussions; the comment screen refuses an empty comment
     * and posts one, which the badge counts when the reader resumes.
     */
    @Test
    public void chapterCommentsCountedAndPosted() throws Exception {
        VipTest.login("13900077015");
        // One discussion on chapter b108c1 is created through UserApi before the reader opens, so
        // the badge's first count is 1.
        assertTrue(UserApi.getInstance().createDiscuss("b108c1", "第一条评论"));
        ActivityController<BookReadingActivityNew> c = ReaderTest.open(onlineBook("b108"));
        BookReadingActivityNew a = c.get();
        TextView badge = a.findViewById(R.id.layout_reader_bottom_menu_comments_count);
        ReaderTest.until(() -> "1".equals(badge.getText().toString()));
        assertEquals("1", badge.getText().toString());
        a.findViewById(R.id.layout_reader_bottom_menu_comments).performClick();
        BookReadChapterDiscussActivity d = Robolectric.buildActivity(BookReadChapterDiscussActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // Sent with an empty field, to check the refusal.
        d.findViewById(R.id.act_chapter_discuss_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.act_chapter_discuss_edit)).setText("第二条评论");
        d.findViewById(R.id.act_chapter_discuss_send).performClick();
        ListView list = d.findViewById(R.id.act_chapter_discuss_list);
        ReaderTest.until(() -> list.getAdapter().getCount() == 2);
        // Item 0 is the comment just posted, so the newer comment is listed above the older one;
        // its like and reply counts both start at 0.
        assertEquals("第二条评论  赞0 回复0", list.getAdapter().getItem(0));
        // Pausing and resuming the reader is what brings the badge from 1 to 2.
        c.pause().resume();
        ReaderTest.until(() -> "2".equals(badge.getText().toString()));
        assertEquals("2", badge.getText().toString());
        ((EditText) d.findViewById(R.id.act_chapter_discuss_edit)).setText("回复一下");
        // 回复 then 赞 on the first comment, from the dialog its row opens
        String[] after = {"第一条评论  赞0 回复1", "第一条评论  赞1 回复1"};
        // buttons and after line up by index: BUTTON_POSITIVE sends the reply typed above,
        // BUTTON_NEUTRAL the like, each raising one count on the row.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int i = 0; i < 2; i++) {
            // The previous dialog is kept so the wait can tell when the row's click has opened a
            // new one.
            AlertDialog prev = ShadowAlertDialog.getLatestAlertDialog();
            // Position 1 is the first comment, below the newer one.
            list.performItemClick(null, 1, 1);
            ReaderTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != prev);
            ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
            String want = after[i];
            // The row is read again until its counts change, as the reply and the like reach it
            // later.
            ReaderTest.until(() -> want.equals(list.getAdapter().getItem(1)));
            assertEquals(want, list.getAdapter().getItem(1));
        }
    }

    /** R16: coming back to the reader syncs the signed-in user's gold from the stand-in. */
    @Test
    public void readerSyncsGoldOnResume() throws Exception {
        User user = VipTest.login("13900077016");
        ActivityController<BookReadingActivityNew> c = ReaderTest.open(onlineBook("b106"));
        // Read after the reader opened, so any sync done on opening is already counted and only
        // the 30 credited next should add to it.
        int gold = UserManager.getUser().getAndroidGoldNum();
        BackendServer.creditGold(user.getUserID(), 30);
        c.pause().resume();
        ReaderTest.until(() -> UserManager.getUser().getAndroidGoldNum() == gold + 30);
        assertEquals(gold + 30, UserManager.getUser().getAndroidGoldNum());
    }

    /**
     * R17: the style panel's 护眼模式 asks for the overlay permission (request 111) and turns eye mode
     * on only when it was given; a reader opened later applies it; the switch turns it off.
     */
    @Test
    public void eyeModeSwitchFollowsOverlayPermission() throws Exception {
        BookReadingActivityNew a = ReaderTest.open(onlineBook("b107")).get();
        View decor = a.getWindow().getDecorView();
        View eye = a.findViewById(R.id.layout_reader_style_eye_mode);
        // The refused pass runs before the given one, so eye mode is off until the second pass.
        for (boolean given : new boolean[]{false, true}) {
            ShadowSettings.setCanDrawOverlays(given);
            eye.performClick();
            // Each click asks for the overlay permission for a result; both passes answer
            // RESULT_OK, so only canDrawOverlays decides the outcome.
            ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
            shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
            // The overlay is found by its tag on the decor view: absent after the refused pass,
            // present after the given one.
            assertEquals(given, decor.findViewWithTag("eye_mode_overlay") != null);
        }
        // The toast comes from the refused pass in the loop.
        assertTrue(ShadowToast.showedToast("未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用"));
        // A second reader shows the overlay as soon as it opens, so eye mode is kept beyond this
        // activity.
        assertNotNull(ReaderTest.open(onlineBook("b107")).get().getWindow().getDecorView().findViewWithTag("eye_mode_overlay"));
        // The permission is still given here, so this click only switches eye mode off.
        eye.performClick();
        assertEquals(null, decor.findViewWithTag("eye_mode_overlay"));
    }
}
