package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.activity.BatchDownloadActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.GrantedUploadBookPersonActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.R2Activity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.db.RechargeRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import roboguice.RoboGuice;
import server.BackendServer;

/** Wallet, recharge and purchase J49–J53 against the stand-in, which leaves orders unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    static int serverGold(User user) {
        return BackendServer.store().account(user.getUserID()).gold;
    }

    /** The first shown view whose text is text (rows built in code carry no ids). */
    static View withText(View view, String text) {
        // A hidden view ends the search in its whole subtree, so matching text under a hidden
        // parent is never returned.
        if (!view.isShown()) return null;
        // Matches the whole text only: a search for "100" does not find "余额：100 金币 + 0 代金券".
        // Children are searched depth-first, so the first match in layout order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown text's nearest clickable view (a list row is clicked through its list). */
    static void click(Activity activity, String text) throws Exception {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertTrue(text + " not in " + Start.visibleTexts(activity), view != null);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        // A row has to be clicked through its AdapterView, because item clicks reach the list's
        // item listener rather than the row's own click handler.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // getPositionForView gives the adapter position for this row view, headers included,
            // and that position is used to look up the item id.
            int pos = list.getPositionForView(view);
            list.performItemClick(view, pos, list.getItemIdAtPosition(pos));
        } else {
            view.performClick();
        }
        // Settles after every click so the screen it opens or the request it sends is finished
        // before the caller asserts.
        Start.settle();
    }

    static void clickRow(ListView list, int row) throws Exception {
        // Builds a new row view from the adapter rather than clicking the one on screen; row
        // serves as both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Start.settle();
    }

    /** An online book of the stand-in's catalogue as the reader holds it. */
    static Book book(String id, String title, float score, boolean vip) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setBookScore(score);
        book.setVip(vip);
        book.setBookFormat("online");
        return book;
    }

    static Intent singleBuyIntent(Book book, int chapter) {
        // The chapter id joins the book id and number, for example b104c4 titled 第4章; its last
        // argument is 10.
        return SignleBuyActivity.getBuyIntent(RuntimeEnvironment.getApplication(), book,
                new OnLineChapterInfo(book.getBookID() + "c" + chapter, "第" + chapter + "章", chapter, 10));
    }

    @Test
    public void rechargeChoosesPayMethodAndOrderStaysUnpaid() throws Exception {
        User user = VipTest.login("13900049001");
        R1Activity r1 = VipTest.open(R1Activity.class, R1Activity.createIntent(RuntimeEnvironment.getApplication(), "书城"));
        assertTrue(Start.visibleTexts(r1).toString(), Start.visibleTexts(r1).containsAll(java.util.List.of("微信", "支付宝")));
        ListView types = r1.findViewById(R.id.act_goldcoin_recharge_pay_type_sgv);
        int alipay = 0;
        while (withText(types.getChildAt(alipay), "支付宝") == null) alipay++;
        clickRow(types, alipay);
        Intent order = shadowOf(r1).getNextStartedActivity();
        assertEquals(R2Activity.class.getName(), order.getComponent().getClassName());

        R2Activity r2 = VipTest.open(R2Activity.class, order);
        assertTrue(Start.visibleTexts(r2).toString(), Start.visibleTexts(r2).containsAll(java.util.List.of("6元", "3000金币+", "300代金券")));
        clickRow(r2.findViewById(R.id.act_r2_list), 0);
        TextView status = r2.findViewById(R.id.act_r2_status);
        // Each settle moves the clock 3 s, so up to 30 settles give the status poll about 90 s of
        // clock.
        for (int i = 0; i < 30 && !"订单未支付".contentEquals(status.getText()); i++) Start.settle(); // polls 3 x 2 s
        assertEquals("订单未支付", status.getText().toString());
        // An unpaid order credits nothing.
        assertEquals(0, serverGold(user));
    }

    @Test
    public void payPalConfirmationStaysPendingAndCreditsNothing() throws Exception {
        User user = VipTest.login("13900050001");
        R1Activity r1 = VipTest.open(R1Activity.class, R1Activity.createIntent(RuntimeEnvironment.getApplication(), "书城"));
        ListView types = r1.findViewById(R.id.act_goldcoin_recharge_pay_type_sgv);
        int paypal = 0;
        while (withText(types.getChildAt(paypal), "PayPal") == null) paypal++;
        clickRow(types, paypal);
        R2Activity r2 = VipTest.open(R2Activity.class, shadowOf(r1).getNextStartedActivity());
        assertTrue(Start.visibleTexts(r2).toString(), Start.visibleTexts(r2).contains("$ 6"));
        clickRow(r2.findViewById(R.id.act_r2_list), 0);
        TextView status = r2.findViewById(R.id.act_r2_status);
        // Up to 10 settles, about 30 s of clock, for the status to read unpaid.
        for (int i = 0; i < 10 && !"订单未支付".contentEquals(status.getText()); i++) Start.settle();
        assertEquals("订单未支付", status.getText().toString());
        // The DAO comes from the app's RoboGuice injector, so it reads the recharge records the
        // app itself wrote; the first record's notice status must still be 0.
        RechargeRecordDao dao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(RechargeRecordDao.class);
        assertEquals(0, dao.findRecordsByUser(user.getUserID()).get(0).getNoticeStatus());
        assertEquals(0, serverGold(user));
    }

    /** A recharge config reply without tiers leaves the tiers loaded before in use: PayPal stays offered at its price. */
    @Test
    public void tiersMissingFromReplyKeepLoadedOnes() throws Exception {
        VipTest.login("13900050002");
        Intent intent = R1Activity.createIntent(RuntimeEnvironment.getApplication(), "书城");
        VipTest.open(R1Activity.class, intent);
        java.util.List<java.util.Map<String, Object>> tiers = new java.util.ArrayList<>(BackendServer.store().rechargeConfigs);
        BackendServer.store().rechargeConfigs.clear();
        try {
            R1Activity r1 = VipTest.open(R1Activity.class, intent);
            click(r1, "PayPal");
            R2Activity r2 = VipTest.open(R2Activity.class, shadowOf(r1).getNextStartedActivity());
            assertTrue(Start.visibleTexts(r2).toString(), Start.visibleTexts(r2).contains("$ 6"));
        } finally {
            BackendServer.store().rechargeConfigs.addAll(tiers);
        }
    }

    @Test
    public void singleChapterShortBalanceLeadsToRechargeThenCreditedGoldBuysIt() throws Exception {
        User user = VipTest.login("13900051001");
        BookReadingActivityNew reader = ReaderTest.open(book("b102", "剑起青云", 8.3f, false)).get();
        for (int c = 1; c <= 3; c++) { // the fourth chapter is the first paid one
            reader.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
            Start.settle();
        }
        // Three next-chapter clicks from the first chapter reach the fourth, whose opening starts
        // the buy screen.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(SignleBuyActivity.class.getName(), intent.getComponent().getClassName());
        SignleBuyActivity buy = VipTest.open(SignleBuyActivity.class, intent);
        // With no gold the purchase cannot go through, and 去充值 sends the user to R1Activity.
        click(buy, "购买本章");
        click(buy, "去充值");
        assertEquals(R1Activity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        BackendServer.creditGold(user.getUserID(), 100);
        // Reopened from the same intent so the balance reads the 100 just credited.
        buy = VipTest.open(SignleBuyActivity.class, intent);
        assertTrue(Start.visibleTexts(buy).toString(), Start.visibleTexts(buy).contains("余额：100 金币 + 0 代金券"));
        click(buy, "购买本章");
        ReaderTest.until(buy::isFinishing);
        // The chapter cost 10: 100 − 10 = 90.
        assertEquals(90, serverGold(user));
        // The buy screen's result is handed back to the reader as if it had returned, so the
        // reader opens the bought chapter at index 3, the fourth.
        shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
        ReaderTest.until(() -> ReaderTest.helper(reader).getChapterIndex() == 3);
        assertEquals(3, ReaderTest.helper(reader).getChapterIndex());
        // only that chapter is owned, and the reader's panel shows the balance left
        reader.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        Start.settle();
        assertEquals(SignleBuyActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        reader.findViewById(R.id.layout_reader_bottom_menu_buy).performClick();
        Start.settle();
        assertTrue(Start.visibleTexts(reader).toString(), Start.visibleTexts(reader).contains("余额：90 金币 + 0 代金券"));
    }

    @Test
    public void readerBatchPanelBuysTheRemainingPaidChapters() throws Exception {
        User user = VipTest.login("13900052001");
        // 100 gold: the batch of 30 below leaves 70.
        BackendServer.creditGold(user.getUserID(), 100);
        BookReadingActivityNew reader = VipTest.open(BookReadingActivityNew.class,
                BookReadingActivityNew.createIntent(RuntimeEnvironment.getApplication(), book("b108", "大国工匠传", 7.5f, false)));
        for (int i = 0; i < 10; i++) {
            // getChapterCount throws NullPointerException until the book has opened, so the loop
            // retries for up to 10 settles.
            try {
                if (reader.getChapterCount() > 0) break;
            } catch (NullPointerException notOpenYet) {
            }
            Start.settle();
        }
        reader.findViewById(R.id.layout_reader_bottom_menu_buy).performClick();
        Start.settle();
        // The panel offers the next 5 chapters for 30 gold.
        assertTrue(Start.visibleTexts(reader).toString(), Start.visibleTexts(reader).containsAll(java.util.List.of("后5章", "30金币", "立即购买")));
        reader.findViewById(R.id.act_signle_buy_buy_btn).performClick();
        ReaderTest.until(() -> serverGold(user) == 70);
        assertEquals(70, serverGold(user));
        Start.settle();
        reader.findViewById(R.id.layout_reader_bottom_menu_buy).performClick(); // the bought chapters are not offered again
        Start.settle();
        // With those chapters owned the panel's price drops to 0 and the balance shows 70.
        assertTrue(Start.visibleTexts(reader).toString(), Start.visibleTexts(reader).containsAll(java.util.List.of("0金币", "余额：70 金币 + 0 代金券")));
        click(reader, "自定义章节");
        BatchDownloadActivity custom = VipTest.open(BatchDownloadActivity.class, shadowOf(reader).getNextStartedActivity());
        // The custom screen lists the first chapter as free and already downloaded.
        assertTrue(Start.visibleTexts(custom).toString(), Start.visibleTexts(custom).containsAll(java.util.List.of("第1章", "免费", "已下载")));

        // on the last chapter no chapter follows: the download screen opens and no panel shows
        for (int i = 0; i < 6 && reader.getFirstChapterIndex() < reader.getChapterCount() - 1; i++) {
            int want = reader.getFirstChapterIndex() + 1;
            reader.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
            ReaderTest.until(() -> reader.getFirstChapterIndex() == want);
        }
        reader.findViewById(R.id.layout_reader_bottom_menu_buy).performClick();
        Start.settle();
        assertEquals(BatchDownloadActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // backgroundView is read by reflection, because the reader exposes no getter for it.
        assertTrue(ShelfTest.<View>field(reader, "backgroundView").getVisibility() != View.VISIBLE);
    }

    /** A reader reaches 打赏榜 from the details of a book another reader uploaded, on a small screen too. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void rewardSpendsCreditedGoldAndListsTheGrant() throws Exception {
        User user = VipTest.login("13900053001");
        BackendServer.creditGold(user.getUserID(), 50);
        Activity details = VipTest.open(BookDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "b111", "清风小札", "land"));
        // On this small screen the grant button must still be laid out at more than 20 px high.
        assertTrue(details.findViewById(R.id.act_book_details_grant).getHeight() > 20);
        click(details, "打赏榜");
        GrantedUploadBookPersonActivity grant = (GrantedUploadBookPersonActivity) VipTest.open(shadowOf(details).getNextStartedActivity());
        assertTrue(Start.visibleTexts(grant).toString(), Start.visibleTexts(grant).contains("50 金币"));
        ((EditText) grant.findViewById(R.id.layout_special_for_dialog_editNum)).setText("60");
        // 60 is more than the 50 credited, so nothing is spent.
        grant.findViewById(R.id.layout_special_for_dialog_cancel).performClick();
        Start.settle();
        assertEquals(50, serverGold(user));
        ((EditText) grant.findViewById(R.id.layout_special_for_dialog_editNum)).setText("30");
        grant.findViewById(R.id.layout_special_for_dialog_cancel).performClick();
        Start.settle();
        // 50 − 30 = 20 is left, and the list now shows one person who gave a reward.
        assertEquals(20, serverGold(user));
        assertTrue(Start.visibleTexts(grant).toString(), Start.visibleTexts(grant).containsAll(java.util.List.of("20 金币", "共1人打赏")));
    }
}
