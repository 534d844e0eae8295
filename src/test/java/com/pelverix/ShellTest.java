package com.pelverix;

import static com.pelverix.OnboardingTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.ReadTimeExChangeActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.DbHelper;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.RoboGuice;
import server.BackendServer;
import server.Store;

/** The main shell (jobs J6-J13, J27/J65): tabs and drawer, start-up checks, update, promo, login events, sync, restore, read-time reward, message dot. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        UserManager.saveLoginUser(null);
    }

    /** J6: the four tabs show the stand-in's featured books and categories; the drawer opens the user centre; back twice within 3.5 s exits. */
    @Test
    @Config(qualifiers = "h1200dp") // the featured page's books come below its plates, notices and tag titles
    public void tabsDrawerAndDoubleBackExit() throws Exception {
        MainActivity main = startMain();
        List<String> titles = new java.util.ArrayList<>();
        for (server.Store.BookRec book : BackendServer.store().books.values()) titles.add(book.title);
        for (int i = 0; i < 5 && java.util.Collections.disjoint(Start.visibleTexts(main), titles); i++) Start.settle();
        assertFalse(java.util.Collections.disjoint(Start.visibleTexts(main), titles));
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(2).performClick();
        Start.settle();
        assertTrue(Start.visibleTexts(main).containsAll(List.of("男生", "玄幻", "都市")));
        main.openMenuDrawer();
        Start.settle();
        assertTrue(Start.visibleTexts(main).contains("点击登录"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.getMenuDrawer().isMenuVisible());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(3600);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** J6: a view link reaching the running shell opens its tab; so does the tab-selection event. */
    @Test
    public void viewLinkAndTabEventOpenTheirTab() throws Exception {
        MainActivity main = startMain();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelverix://main?tab=2")));
        assertEquals(2, main.getCurrentTabIndex());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        BaseEvent select = new BaseEvent(new Location(MainActivity.class.getName()), SettingService.EVENT_SELECT_TAB);
        select.setData("3");
        main.sendEvent(select);
        Start.settle();
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals(3, main.getCurrentTabIndex());
    }

    /** J7: the licence stand-in refuses, so the main screen shows the licence dialog, whose only button exits. */
    @Test
    public void refusedLicenceShowsLicenceDialog() throws Exception {
        MainActivity main = startMain();
        AlertDialog dialog = (AlertDialog) dialogWith("授权验证失败");
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** J8: the stand-in's newer version is offered and saved; confirming downloads the apk and hands it to the installer. */
    @Test
    public void newerVersionOffersUpdateAndDownloadsApk() throws Exception {
        MainActivity main = startMain();
        Dialog update = dialogWith("V5.4.0版本");
        assertTrue(texts(update.getWindow().getDecorView()).contains("修复已知问题"));
        assertEquals(5340, UserManager.getSavedVersion());
        update.findViewById(R.id.layout_app_update_btn).performClick();
        File apk = new File(PathUtil.getDownloadDir() + "reader_new.apk");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(update.isShowing());
    }

    /** J9: closing the update offer loads the stand-in's promo and shows its image dialog; a tap on the image opens its book's details. */
    @Test
    public void closedUpdateShowsPromoImage() throws Exception {
        MainActivity main = startMain();
        Dialog update = dialogWith("V5.4.0版本");
        update.findViewById(R.id.layout_app_update_close).performClick();
        assertTrue(UserManager.isUpdateDismissed());
        await(() -> dialogWith("新书上架，限时免费阅读") != null);
        AlertDialog promo = (AlertDialog) dialogWith("新书上架，限时免费阅读");
        ViewGroup layout = (ViewGroup) ((ViewGroup) promo.findViewById(android.R.id.custom)).getChildAt(0);
        layout.getChildAt(0).performClick(); // the image
        assertFalse(promo.isShowing());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("b103", details.getStringExtra("book_id"));
    }

    /** J10: a login on the login screen stores the Android account; at the next start the device's temporary user comes first, a wrong-password event keeps it and the auto-login event logs the account in. */
    @Test
    public void loginEventsLogInThroughStandIn() throws Exception {
        String tel = loginOnScreen("13900000801");
        UserManager.saveLoginUser(null);
        MainActivity main = startMain();
        assertTrue(UserManager.getCurrentUser().isTempUser());
        Location from = new Location(getClass().getName());
        MainActivity.sendPasswordLoginEvent(main, from, tel, "wrong1");
        Start.settle();
        assertTrue(UserManager.getCurrentUser().isTempUser());
        MainActivity.sendAutoLoginEvent(main, from);
        await(() -> !UserManager.getCurrentUser().isTempUser());
        assertEquals(tel, UserManager.getCurrentUser().getTel());
    }

    /** J11: an account user's reading progress and data sync on resume, and not again on the next resume before their 2 h / 4 h cadence. */
    @Test
    public void syncRunsOnResumeOnlyWhenDue() throws Exception {
        loginOnScreen("13900000802");
        User user = UserManager.getCurrentUser();
        ReadRecord record = new ReadRecord();
        record.setBookId("b101");
        record.setChapterIndex(2);
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ReadRecordDao.class).saveRecord(record);
        startMain();
        resetSyncGate();
        controller.pause().resume();
        await(() -> UserManager.getLastBookSyncTime() > 0 && UserManager.getLastUserSyncTime() > 0);
        assertTrue(BackendServer.store().progress.get(user.getUserID()).containsKey("b101"));
        long books = UserManager.getLastBookSyncTime();
        long userData = UserManager.getLastUserSyncTime();
        resetSyncGate();
        controller.pause().resume();
        Start.settle();
        assertEquals(books, UserManager.getLastBookSyncTime());
        assertEquals(userData, UserManager.getLastUserSyncTime());
    }

    /** J58: a note synced from one device shows in 我的笔记 for the same account after a fresh install's sync. */
    @Test
    public void noteSyncedUpComesBackAfterFreshInstall() throws Exception {
        loginOnScreen("13900000858");
        PageInfoPositionRecordDao dao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PageInfoPositionRecordDao.class);
        PageInfoPositionRecord note = new PageInfoPositionRecord();
        note.setBookId("b101");
        note.setBookTitle("星海浮沉");
        note.setActionType(1);
        note.setOriginalText("好句");
        dao.saveOrUpdate(note);
        MainActivity main = startMain();
        resetSyncGate();
        controller.pause().resume();
        await(() -> UserManager.getLastUserSyncTime() > 0);
        dao.delete(note); // a fresh install: no notes, never synced
        RuntimeEnvironment.getApplication().getSharedPreferences(UserManager.PREF_NAME, 0).edit().remove("user_sync_time").commit();
        resetSyncGate();
        controller.pause().resume();
        await(() -> UserManager.getLastUserSyncTime() > 0);
        main.openMenuDrawer();
        Start.settle();
        WalletTest.click(main, "我的笔记");
        Activity notes = VipTest.open(shadowOf(main).getNextStartedActivity());
        assertTrue(Start.visibleTexts(notes).toString(), Start.visibleTexts(notes).containsAll(List.of("星海浮沉", "1条笔记")));
    }

    /** Registers a phone account and logs it in on the login screen, as a user does. */
    private static String loginOnScreen(String tel) throws Exception {
        VipTest.register(tel);
        LoginActivityNew login = VipTest.open(LoginActivityNew.class, LoginActivityNew.createIntent(RuntimeEnvironment.getApplication()));
        login.findViewById(R.id.act_login_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.act_login_after_usr_edit)).setText(tel);
        ((EditText) login.findViewById(R.id.act_login_after_pwd_edit)).setText("secret1");
        login.findViewById(R.id.act_login_after_sx_submit).performClick();
        Start.settle();
        return tel;
    }

    /** MainActivity's 20-minute gate is static and runs on the wall clock, so other tests' screens may have closed it. */
    private static void resetSyncGate() throws Exception {
        Field gate = MainActivity.class.getDeclaredField("lastSyncTime");
        gate.setAccessible(true);
        ((AtomicLong) gate.get(null)).set(0);
    }

    /** J12: a backup file is offered for restore at start-up; confirming puts its books back. */
    @Test
    public void backupFileIsOfferedAndRestored() throws Exception {
        DbHelper helper = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DbHelper.class);
        BookDao dao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class);
        Book book = new Book();
        book.setBookID("backup_1");
        book.setBookTitle("旧书");
        dao.saveBook(book);
        helper.close();
        Files.copy(RuntimeEnvironment.getApplication().getDatabasePath(DbHelper.DB_NAME).toPath(), new File(PathUtil.getBackupPath()).toPath());
        dao.deleteBook("backup_1");
        startMain();
        AlertDialog restore = (AlertDialog) dialogWith("书籍恢复");
        restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "恢复成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("旧书", dao.findBook("backup_1").getBookTitle());
        assertFalse(new File(PathUtil.getBackupPath()).exists());
    }

    /** J13: with the stand-in's A12 on, a saved 40-minute read is uploaded and its dialog leads to the exchange screen, which shows the week's time and exchanges it once. */
    @Test
    public void readTimeRewardExchangesOnce() throws Exception {
        VipTest.login("13900000803");
        MainActivity main = startMain();
        ReadTimeItem item = new ReadTimeItem();
        item.setBookId("b101");
        item.setReadTime(2400);
        ReadLog.saveReadLog(item);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_read_time_ex_lai) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_read_time_ex_lai).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ReadTimeExChangeActivity exchange = Robolectric.buildActivity(ReadTimeExChangeActivity.class, next).setup().get();
        TextView info = exchange.findViewById(R.id.act_read_time_info);
        await(() -> info.getText().length() > 0);
        assertEquals("本周阅读时长：40分钟", info.getText().toString());
        exchange.findViewById(R.id.act_read_time_exchange).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        exchange.findViewById(R.id.act_read_time_exchange).performClick();
        await(() -> !"兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂时不能兑换", ShadowToast.getTextOfLatestToast());
    }

    /** J27, J65: a new message for the user lights the shelf's message dot at start-up; 消息 in the user centre lists it and clears the dot, which stays off. */
    @Test
    public void newMessageLightsShelfDotAndShowsInMessages() throws Exception {
        User user = VipTest.login("13900000804");
        Store.Msg msg = new Store.Msg();
        msg.id = "m1";
        msg.userId = user.getUserID();
        msg.title = "新书上架";
        msg.content = "快来看看";
        msg.time = BackendServer.store().now();
        msg.land = java.util.Map.of("landType", 1, "param1", "b101"); // a store book's details
        BackendServer.store().messages.add(msg);
        MainActivity main = ShelfTest.open();
        View dot = main.findViewById(R.id.fg_book_shelf_tips_read_point);
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.findViewById(R.id.fg_book_shelf_message_center_layout).performClick(); // the user centre
        Start.settle();
        WalletTest.click(main, "消息");
        Start.settle();
        assertEquals(View.GONE, dot.getVisibility());
        AlertDialog list = (AlertDialog) dialogWith("消息");
        assertTrue(String.valueOf(list.getListView().getAdapter().getItem(0)).startsWith("新书上架\n快来看看\n"));
        list.getListView().performItemClick(null, 0, 0);
        assertEquals(BookDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        dot = ShelfTest.open().findViewById(R.id.fg_book_shelf_tips_read_point);
        assertEquals(View.GONE, dot.getVisibility());
    }

    private MainActivity startMain() throws Exception {
        // on the featured tab, as the onboarding opens it (the shelf's pull-to-refresh scrolls forever on a standing clock)
        controller = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntentForTab(RuntimeEnvironment.getApplication(), 1)).setup();
        Start.settle();
        Start.settle();
        return controller.get();
    }

    /** The showing dialog holding the text, or null. */
    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
