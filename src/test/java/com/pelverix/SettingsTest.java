/*
 * Runs Robolectric tests on the about page, the feedback screen's login gate, the reader's extra
 * settings, the font chooser and the user message calls, each starting from Start.prepare(). Tests
 * that begin in the reader open an imported txt book with the ReaderTest helpers. They build the
 * next activity from the intent the previous screen started, and hand its result back with
 * receiveResult, since Robolectric does not deliver results by itself. Saved settings are checked
 * through BookDao2's ReaderStyle or by opening the screen again. Fonts and messages come from
 * BackendServer.store(), which the tests change and, for fonts, restore afterwards.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelverix.activity.AboutActivity;
import com.pelverix.activity.BookReadSetting;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.db.BookDao2;
import com.pelverix.activity.FeedbackActivity;
import com.pelverix.activity.ReadChoiceFontActivity;
import com.pelverix.activity.SettingForAnimationAndTimeActivity;
import com.pelverix.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import api.UserApi;
import roboguice.RoboGuice;
import server.BackendServer;

/** About, feedback, setting pickers, fonts and messages (J61–J68) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    /**
     * About shows the slogan, the version and a machine ID, and its rate button opens the app's
     * store page.
     */
    @Test
    public void aboutShowsVersionAndMachineIdAndRatesInMarket() throws Exception {
        AboutActivity about = VipTest.open(AboutActivity.class, AboutActivity.newIntent(RuntimeEnvironment.getApplication()));
        String texts = String.join("|", Start.visibleTexts(about));
        // The visible texts are joined with '|' so that a failure message shows all of them.
        assertTrue(texts, texts.contains("阅见好书，心有余香") && texts.contains(" v ") && texts.contains("本机ID:"));
        about.findViewById(R.id.act_about_hao_ping).performClick();
        assertEquals("market://details?id=com.pelverix", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackLeavesWithoutLoginAndShowsSdkPageForUser() throws Exception {
        // Without this, a user logged in by an earlier test would still be logged in, and the
        // guest case would depend on test order.
        com.pelverix.util.UserManager.saveLoginUser(null); // the login user is kept in a static across tests
        FeedbackActivity guest = VipTest.open(FeedbackActivity.class, FeedbackActivity.createIntent(RuntimeEnvironment.getApplication()));
        Start.settle();
        // With no login, the screen finishes itself once pending work has settled.
        assertTrue(guest.isFinishing());
        User user = VipTest.login("13911900062");
        FeedbackActivity feedback = VipTest.open(FeedbackActivity.class, FeedbackActivity.createIntent(RuntimeEnvironment.getApplication()));
        Start.settle();
        assertFalse(feedback.isFinishing());
        // The logged-in user's ID reaches the feedback SDK as app extra info under the key
        // "UserID".
        assertEquals(user.getUserID(), FeedbackAPI.getAppExtInfo().getString("UserID"));
        assertTrue(Start.visibleTexts(feedback).contains("意见反馈服务暂不可用"));
    }

    /** J63: 更多设置 in the reader -> 音量键翻页 toggle and 屏幕保护时间 picker; both are saved by the reader and shown again. */
    @Test
    public void protectTimePickedInReaderSettingsIsSavedAndShownAgain() throws Exception {
        BookReadingActivityNew reader = ReaderTest.open(ReaderTest.importTxt("j63")).get();
        reader.findViewById(R.id.layout_reader_style_more_setting).performClick();
        ActivityController<BookReadSetting> c = Robolectric.buildActivity(BookReadSetting.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        // This toggle is what later shows up as volume-key mode 1 in the saved style.
        c.get().findViewById(R.id.item_read_setting_right_toggle).performClick();
        c.get().findViewById(R.id.act_book_read_setting_idle).performClick();
        // The captured request is needed so that its result can be handed back by hand after the
        // picker is used.
        ShadowActivity.IntentForResult pick = shadowOf(c.get()).getNextStartedActivityForResult();
        SettingForAnimationAndTimeActivity picker = VipTest.open(SettingForAnimationAndTimeActivity.class, pick.intent);
        ListView list = picker.findViewById(R.id.act_font_style_list_lv);
        // Header and footer rows are subtracted, so only the three time choices are counted.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The position is offset by the header count. The third choice (index 2) is the one shown
        // as 10分钟 and saved as 10 idle minutes.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        shadowOf(c.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(Start.visibleTexts(c.get()).contains("10分钟"));
        // The saved style is read only after the settings screen is paused and settled, so it is
        // not checked before then.
        c.pause();
        Start.settle();
        com.pelverix.core.ReaderStyle saved = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao2.class).getReaderStyle();
        assertEquals(10, saved.getIdleMinutes());
        assertEquals(1, saved.getVolumeKeyMode());
        // Opening the settings again from the same reader must show both saved values.
        reader.findViewById(R.id.layout_reader_style_more_setting).performClick();
        BookReadSetting again = VipTest.open(BookReadSetting.class, shadowOf(reader).getNextStartedActivity());
        assertTrue(Start.visibleTexts(again).contains("10分钟"));
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.item_read_setting_right_toggle)).isChecked());
    }

    /** J64: 更多设置 in the reader -> 字体 -> 楷体 downloaded from the stand-in comes into use and the reader draws with it. */
    @Test
    public void fontDownloadedOnChooserIsUsedByTheReader() throws Exception {
        BookReadingActivityNew reader = ReaderTest.open(ReaderTest.importTxt("j64")).get();
        reader.findViewById(R.id.layout_reader_style_more_setting).performClick();
        ActivityController<BookReadSetting> c = Robolectric.buildActivity(BookReadSetting.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.act_book_read_setting_font).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(c.get()).getNextStartedActivityForResult();
        ReadChoiceFontActivity chooser = VipTest.open(ReadChoiceFontActivity.class, pick.intent);
        assertTrue(Start.visibleTexts(chooser).containsAll(List.of("系统字体", "3.0M", "下载", "如何导入本地字体")));
        ListView list = chooser.findViewById(R.id.act_read_choice_font_list);
        // Row 0 is 系统字体, so row 1 is the first downloadable font, and this starts its download.
        list.getChildAt(1).findViewById(R.id.item_read_choice_font_download).performClick();
        // The chooser sets its result only once the download has finished, so waiting for it keeps
        // row state from being read early.
        ReaderTest.until(() -> shadowOf(chooser).getResultIntent() != null);
        Start.settle();
        TextView kaiti = list.getChildAt(1).findViewById(R.id.item_read_choice_font_title_tv);
        assertEquals("楷体", kaiti.getText().toString());
        // This colour marks the selected font's title.
        assertEquals(chooser.getResources().getColor(R.color.col_529bff), kaiti.getCurrentTextColor());
        assertNotSame(Typeface.DEFAULT, kaiti.getTypeface());
        shadowOf(c.get()).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        c.pause();
        Start.settle();
        // ShelfTest.field reads the reader view's bodyPaint. Having the very same Typeface
        // instance shows the reader draws with the font the chooser loaded.
        android.graphics.Paint body = ShelfTest.field(ReaderTest.reader(reader), "bodyPaint");
        assertSame(kaiti.getTypeface(), body.getTypeface());
    }

    /** A font row reused for 系统字体 before its preview has loaded (楷体) or failed (黑体, no image) shows 系统字体. */
    @Test
    public void fontRowReusedBeforeItsPreviewEndsShowsItsNewFont() throws Exception {
        // This font is appended to the server's shared font list for this test only.
        Map<String, Object> heiti = Map.of("id", "font9", "name", "heiti", "nameCN", "黑体",
                "img", "/static/font/heiti.png", "url", "/static/font/heiti.ttf", "size", 1024L);
        BackendServer.store().fonts.add(heiti);
        try {
            ReadChoiceFontActivity chooser = VipTest.open(ReadChoiceFontActivity.class,
                    ReadChoiceFontActivity.createIntent(RuntimeEnvironment.getApplication(), ""));
            ListView list = chooser.findViewById(R.id.act_read_choice_font_list);
            // Each row's view is bound to that row and then at once rebound to row 0 as a reused
            // view, so its preview ends only after the reuse.
            for (int row : new int[]{1, 3}) {
                View v = list.getAdapter().getView(row, null, list);
                list.getAdapter().getView(0, v, list);
                // Settling lets the pending preview load or fail after the view already shows row
                // 0.
                Start.settle();
                TextView title = v.findViewById(R.id.item_read_choice_font_title_tv);
                assertEquals("系统字体", title.getText().toString());
                assertEquals(View.VISIBLE, title.getVisibility());
                // The text title stays visible and the image title hidden, so a late preview must
                // not have switched the row back.
                assertEquals(View.GONE, v.findViewById(R.id.item_read_choice_font_title).getVisibility());
            }
        } finally {
            // Removing the font in finally keeps the shared store as it was for later tests, even
            // when an assertion fails.
            BackendServer.store().fonts.remove(heiti);
        }
    }

    /**
     * Message and device-token calls made for a logged-in user return that user's messages.
     */
    @Test
    public void signedMessageCallsGiveTheUsersMessages() throws Exception {
        User user = VipTest.login("13911900065");
        server.Store.Msg msg = new server.Store.Msg();
        msg.id = "m65";
        msg.userId = user.getUserID();
        msg.title = "新书上架";
        msg.content = "您关注的书更新了";
        // The message is added while holding the store's own monitor, the same lock ReaderTest
        // takes on it.
        synchronized (BackendServer.store()) {
            BackendServer.store().messages.add(msg);
        }
        UserApi api = UserApi.getInstance();
        boolean found = false;
        // With |=, found stays true once any title in the list matches.
        for (com.pelverix.model.MsgItem m : api.getMessageListU(user.getUserID())) found |= "新书上架".equals(m.getTitle());
        assertTrue(found);
        // The second message list only has to be non-empty.
        assertTrue(api.getMessageListC(user.getUserID()).size() > 0);
        assertTrue(api.updateDeviceToken(1, true));
    }
}
