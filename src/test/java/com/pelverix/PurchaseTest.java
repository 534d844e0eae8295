package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.task.TaskApi;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import api.UserApi;
import com.pelverix.enums.UserType;
import server.BackendServer;

/** Price rules of chapter and batch purchases, and buying / downloading in the reader (R12, R13). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    @After
    public void tearDown() {
        UserManager.saveLoginUser(null); // drops the VIP bought here
    }

    /** The book as the details screen loads it from the stand-in. */
    private static Book detail(String id) throws Exception {
        return TaskApi.get().fetch("/Book/BookDetail", TaskApi.params("bookId", id), Book.class);
    }

    /** Buys chapter n on the single-buy page, alone or with the batch panel's first option. */
    private static void buy(String bookId, int chapter, boolean batch) throws Exception {
        SignleBuyActivity a = VipTest.open(SignleBuyActivity.class, WalletTest.singleBuyIntent(detail(bookId), chapter));
        if (batch) {
            WalletTest.click(a, "批量购买");
            a.findViewById(R.id.act_signle_buy_buy_btn).performClick();
            Start.settle();
        } else {
            WalletTest.click(a, "购买本章");
        }
        ReaderTest.until(a::isFinishing);
        assertTrue(bookId + ": " + ShadowToast.getTextOfLatestToast(), a.isFinishing());
    }

    /** 限免 and discounted books, and a VIP's batch (VipTest has a VIP's single chapters). */
    @Test
    public void chapterAndBatchPricesFollowTheRules() throws Exception {
        User user = VipTest.login("13900054001");
        BackendServer.creditGold(user.getUserID(), 1530);
        SyncUserGoldNumTask.syncBalance(user.getUserID());
        buy("b109", 4, false); // 限免
        assertEquals(1530, WalletTest.serverGold(user));
        buy("b110", 4, true); // 后2章 at the discount's 5 a chapter
        assertEquals(1520, WalletTest.serverGold(user));

        UserManager.setVipInfo(UserApi.getInstance().payVip(user.getUserID(), 1500, UserType.Normal));
        SyncUserGoldNumTask.syncBalance(user.getUserID());
        buy("b108", 4, true); // VIP: 80% of 2 x 10
        assertEquals(4, WalletTest.serverGold(user));
    }

    /** R12: a book sold whole is bought from the reader at its score x 100 and its chapters fetched; the server's refusal shows its words. */
    @Test
    public void readerBuysTheWholeBook() throws Exception {
        User user = VipTest.login("13900055001");
        BookReadingActivityNew reader = ReaderTest.open(detail("b112")).get();
        user.setAndroidGoldNum(60); // stored, but spent on another device: the server refuses
        UserManager.saveLoginUser(user);
        reader.findViewById(R.id.layout_reader_bottom_menu_buy).performClick();
        Start.settle();
        assertTrue(Start.visibleTexts(reader).toString(), Start.visibleTexts(reader).contains("50金币"));
        reader.findViewById(R.id.act_signle_buy_buy_btn_2).performClick();
        ReaderTest.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        BackendServer.creditGold(user.getUserID(), 60);
        reader.findViewById(R.id.layout_reader_bottom_menu_buy).performClick();
        Start.settle();
        reader.findViewById(R.id.act_signle_buy_buy_btn_2).performClick();
        ReaderTest.until(() -> new File(PathUtil.getChapterPath("b112", "b112c6")).exists());
        assertEquals(10, WalletTest.serverGold(user));
        assertTrue(new File(PathUtil.getChapterPath("b112", "b112c6")).exists());
        String events = EventTracker.getRecentEvents().toString(); // J68: the purchase event with its default keys
        assertTrue(events, events.contains("书籍购买|") && events.contains("book_id=b112") && events.contains("pay_gold_num=50"));
    }

    /** J51, R12: a chapter bought on the single-buy page leaves the book unpaid as the server has it: its epub's next chapter brings the buy sheet. */
    @Test
    public void singleChapterLeavesWholeBookUnpaid() throws Exception {
        User user = VipTest.login("13900057001");
        BackendServer.creditGold(user.getUserID(), 10);
        SyncUserGoldNumTask.syncBalance(user.getUserID());
        buy("b108", 4, false);
        BookReadingActivityNew reader = ReaderTest.open(ReaderTest.storeEpub("b108", ReaderTest.epub())).get();
        reader.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        View sheet = reader.findViewById(R.id.act_signle_buy_include_child_buy_dialog);
        ReaderTest.until(() -> sheet.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, sheet.getVisibility());
    }

    /** R13: a free book's chapters go to the download list from the reader's batch panel. */
    @Test
    public void readerDownloadsAFreeBook() throws Exception {
        VipTest.login("13900056001");
        BookReadingActivityNew reader = ReaderTest.open(detail("b111")).get();
        reader.findViewById(R.id.layout_reader_bottom_menu_buy).performClick();
        Start.settle();
        assertTrue(Start.visibleTexts(reader).toString(), Start.visibleTexts(reader).contains("立即下载"));
        reader.findViewById(R.id.act_signle_buy_buy_btn).performClick();
        assertEquals("已加入到下载列表!", ShadowToast.getTextOfLatestToast());
        ReaderTest.until(() -> new File(PathUtil.getChapterPath("b111", "b111c6")).exists());
        assertTrue(new File(PathUtil.getChapterPath("b111", "b111c6")).exists());
    }
}
