package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.activity.VIPExclusiveCategoryActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.VIPZoneSearchActivity;
import com.pelverix.activity.VipOpenActivity;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import api.UserApi;
import server.BackendServer;

/** VIP zone J45–J48: zone cards, VIP search, VIP categories, the user centre's VIP row and buying VIP with gold. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    /** Registers a fresh phone account with the password secret1. */
    static String register(String tel) throws Exception {
        UserApi api = new UserApi();
        api.sendValidCode("idfa", tel);
        api.registerByTel(tel, "secret1", BackendServer.lastValidCode(tel));
        return tel;
    }

    /** Registers a fresh phone account and makes it the app's logged-in user. */
    static User login(String tel) throws Exception {
        // register hands back the same tel, so the login is always for the account just made, with
        // the shared password.
        User user = new UserApi().login(register(tel), "secret1");
        // Saving the user makes it the one later screens act for, such as the VIP purchase and the
        // buy screens.
        UserManager.saveLoginUser(user);
        return user;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start and resume; settle then lets the screen's network loads land
        // before the caller reads any text.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Start.settle();
        return activity;
    }

    /** Opens the screen the intent names. */
    static Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the intent names a class that is not an
        // Activity.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Test
    public void vipZoneListsVipBooksAndHeaderOpensVipPurchase() throws Exception {
        VIPZoneActivity zone = open(VIPZoneActivity.class, VIPZoneActivity.createIntent(RuntimeEnvironment.getApplication()));
        List<String> texts = Start.visibleTexts(zone);
        // texts.toString() as the message prints the whole screen on failure; the zone must show
        // 逆风而行 and not 星海浮沉, the book opened as non-VIP further down.
        assertTrue(texts.toString(), texts.contains("开通VIP") && texts.contains("《逆风而行》"));
        assertFalse(texts.contains("《星海浮沉》"));
        // The section heading must appear exactly once, not once per card.
        assertEquals(1, java.util.Collections.frequency(texts, "男生·VIP"));
        zone.findViewById(R.id.header_vip_zone_btn).performClick();
        // getNextStartedActivity consumes the intent it returns, so the search check below sees
        // only the intent started by that click.
        assertEquals(VipOpenActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
        WalletTest.click(zone, "搜索");
        assertEquals(VIPZoneSearchActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipSearchFindsOnlyVipBooksAndOpensDetails() throws Exception {
        VIPZoneSearchActivity search = open(VIPZoneSearchActivity.class, VIPZoneSearchActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((EditText) search.findViewById(R.id.layout_actionbar_search_txt_new)).setText("山河");
        WalletTest.click(search, "搜索");
        Start.settle();
        List<String> texts = Start.visibleTexts(search);
        // The hint text's absence shows the result list replaced the empty state.
        assertTrue(texts.toString(), texts.contains("山河故人") && !texts.contains("输入书名，搜索你喜欢的书吧"));
        ListView list = search.findViewById(R.id.act_vip_zone_list);
        // Row indexes count the header views, so this is the first result; a fresh row from the
        // adapter is clicked, with the position used as the id.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals(BookDetailsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipCategoriesListedWithSavedHobbyFirst() throws Exception {
        // With this hobby saved, the categories are expected to list 出版 ahead of 言情.
        UserManager.setHobby(22);
        VIPExclusiveCategoryActivity categories = open(VIPExclusiveCategoryActivity.class,
                VIPExclusiveCategoryActivity.createIntent(RuntimeEnvironment.getApplication()));
        List<String> texts = Start.visibleTexts(categories);
        assertTrue(texts.toString(), texts.contains("言情") && texts.indexOf("出版") < texts.indexOf("言情"));
        WalletTest.click(categories, "玄幻");
        assertEquals(ClassifyDetailsActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userCentreVipRowOpensVipWhichGoldBuysOnlyWhenCredited() throws Exception {
        User user = login("13900045001");
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.item_user_center_right_btn).performClick();
        Intent vipIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(VipOpenActivity.class.getName(), vipIntent.getComponent().getClassName());

        VipOpenActivity vip = open(VipOpenActivity.class, vipIntent);
        vip.findViewById(R.id.act_vip_open_pay).performClick();
        Start.settle();
        // With no gold credited, paying leaves the user non-VIP and sends them to R1Activity
        // instead.
        assertFalse(UserManager.isVip());
        assertEquals(R1Activity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // The 10 gold above the month's price is what remains after buying VIP; the final count of
        // 2 means only 8 was spent afterwards.
        BackendServer.creditGold(user.getUserID(), VipOpenActivity.VIP_MONTH_GOLD + 10);
        // Reopened from the same intent so the screen loads the newly credited balance.
        vip = open(VipOpenActivity.class, vipIntent);
        vip.findViewById(R.id.act_vip_open_pay).performClick();
        Start.settle();
        assertTrue(vip.isFinishing());
        assertTrue(UserManager.isVip());
        assertTrue(UserApi.getInstance().getUserVip(user.getUserID(), UserType.Normal).getVipInfo().getVipFreeTime() > 0);

        // a VIP reads VIP books free and pays 80% (rounded up) elsewhere
        SignleBuyActivity buy = open(SignleBuyActivity.class, WalletTest.singleBuyIntent(WalletTest.book("b104", "逆风而行", 7.9f, true), 4));
        // b104 is a VIP book, so this purchase costs nothing and the 10 gold is untouched.
        WalletTest.click(buy, "购买本章");
        buy = open(SignleBuyActivity.class, WalletTest.singleBuyIntent(WalletTest.book("b101", "星海浮沉", 7.9f, false), 4));
        WalletTest.click(buy, "购买本章");
        assertTrue(buy.isFinishing());
        // Only the non-VIP chapter was charged: 10 − 8 = 2.
        assertEquals(2, WalletTest.serverGold(user));
    }
}
