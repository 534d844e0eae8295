package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.sign.Signer;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import server.BackendServer;
import server.Store;

/** Daily sign-in (J30) from the shelf's pull-down header, against the stand-in's week, coupons and gold. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Test
    public void signsTwoDaysRepairsTheMissedOneAndRefusesASecondSign() throws Exception {
        Start.prepare();
        Store store = BackendServer.store();
        store.clockOffset = untilNextMonday();
        try {
            signTwoDaysAndRepair(store);
        } finally {
            store.clockOffset = 0;
        }
    }

    private void signTwoDaysAndRepair(Store store) throws Exception {
        User user = VipTest.login("13911830030");
        UserManager.setVipInfo(null); // not a VIP: repairs are priced in full
        BackendServer.creditGold(user.getUserID(), 100);
        Store.Account account = store.account(user.getUserID());

        MainActivity main = ShelfTest.open();
        assertEquals("立即签到", text(main, R.id.sign_header_action));
        main.findViewById(R.id.sign_header_action).performClick();
        Start.settle();
        assertEquals("今日已签到", text(main, R.id.sign_header_action));
        assertEquals(10, account.coupon);
        Signer signer = ShelfTest.field(main.getCurrentFragment(), "signer");
        signer.signToday(); // a second sign on Monday: refused
        Start.settle();
        assertEquals(10, account.coupon);

        store.clockOffset += Duration.ofDays(2).toMillis(); // Wednesday; Tuesday missed
        main = ShelfTest.open();
        assertEquals("本周已签到1天", text(main, R.id.sign_header_status));
        main.findViewById(R.id.sign_header_action).performClick();
        Start.settle();
        assertEquals("补签1天", text(main, R.id.sign_header_action));
        main.findViewById(R.id.sign_header_action).performClick(); // opens the repair panel
        Start.settle();
        assertEquals("补签1天需要25阅点", text(main, R.id.sign_prize_desc));
        main.findViewById(R.id.sign_prize_repair).performClick();
        Start.settle();
        assertEquals(75, account.gold);
        assertEquals(30, account.coupon);
        assertEquals("本周已签到3天", text(main, R.id.sign_header_status));
        assertEquals("今日已签到", text(main, R.id.sign_header_action));

        // released while a load is out: its answer finds no views and breaks nothing
        signer = ShelfTest.field(main.getCurrentFragment(), "signer");
        signer.reset();
        signer.release();
        Start.settle();
    }

    /** 我的阅点券: each row reads the voucher's amount, source and end date; vouchers of earlier days are listed while valid. */
    @Test
    public void voucherRowsReadAsWords() throws Exception {
        Start.prepare();
        User user = VipTest.login("13911830031");
        for (String end : new String[] {"2030-01-31", "2020-02-29"}) { // the second has expired
            Store.CouponItem item = new Store.CouponItem();
            item.amount = 10;
            item.source = "签到";
            item.date = "2020-01-31"; // an earlier day than the one the screen asks for
            item.endDate = new SimpleDateFormat("yyyy-MM-dd").parse(end).getTime();
            BackendServer.store().couponsOf(user.getUserID()).add(item);
        }
        MyVouchersActivity vouchers = VipTest.open(MyVouchersActivity.class, MyVouchersActivity.createIntent(RuntimeEnvironment.getApplication()));
        List<String> texts = Start.visibleTexts(vouchers);
        assertTrue(texts.toString(), texts.contains("10阅点券　签到　2030-01-31到期"));
        assertFalse(texts.toString(), texts.contains("10阅点券　签到　2020-02-29到期"));
    }

    /** How far the stand-in's clock must move to reach next Monday 10:00 (GMT+8), its week start. */
    private static long untilNextMonday() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        long now = System.currentTimeMillis();
        c.setTimeInMillis(now);
        int days = (Calendar.MONDAY - c.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        c.add(Calendar.DAY_OF_MONTH, days == 0 ? 7 : days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis() - now;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
