package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelverix.activity.AboutActivity;
import com.pelverix.activity.FeedbackActivity;
import com.pelverix.activity.SettingForAnimationAndTimeActivity;
import com.pelverix.holder.FontItemHolder;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;
import com.pelverix.model.User;
import com.pelverix.model.UserCenterItemLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

import api.UserApi;
import recycler.AdapterItem;
import server.BackendServer;

/** About, feedback, setting pickers, fonts and messages (J61–J68) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void aboutShowsVersionAndMachineIdAndRatesInMarket() throws Exception {
        AboutActivity about = CommunityTest.open(AboutActivity.class, AboutActivity.newIntent(RuntimeEnvironment.getApplication()));
        String texts = String.join("|", Start.visibleTexts(about));
        assertTrue(texts, texts.contains("阅见好书，心有余香") && texts.contains(" v ") && texts.contains("本机ID:"));
        about.findViewById(R.id.act_about_hao_ping).performClick();
        assertEquals("market://details?id=com.pelverix", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackLeavesWithoutLoginAndShowsSdkPageForUser() throws Exception {
        com.pelverix.util.UserManager.saveLoginUser(null); // the login user is kept in a static across tests
        FeedbackActivity guest = CommunityTest.open(FeedbackActivity.class, FeedbackActivity.createIntent(RuntimeEnvironment.getApplication()));
        Start.settle();
        assertTrue(guest.isFinishing());
        User user = CommunityTest.login("13911900062");
        FeedbackActivity feedback = CommunityTest.open(FeedbackActivity.class, FeedbackActivity.createIntent(RuntimeEnvironment.getApplication()));
        Start.settle();
        assertFalse(feedback.isFinishing());
        assertEquals(user.getUserID(), FeedbackAPI.getAppExtInfo().getString("UserID"));
        assertTrue(Start.visibleTexts(feedback).contains("意见反馈服务暂不可用"));
    }

    @Test
    public void animationPickerReturnsTheChosenRow() throws Exception {
        SettingForAnimationAndTimeActivity picker = CommunityTest.open(SettingForAnimationAndTimeActivity.class,
                SettingForAnimationAndTimeActivity.getAnimationIntent(RuntimeEnvironment.getApplication()));
        ListView list = picker.findViewById(R.id.act_font_style_list_lv);
        int headers = list.getHeaderViewsCount();
        assertEquals(4, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
        list.performItemClick(null, headers + 3, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        UserCenterItemLine chosen = (UserCenterItemLine) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        assertEquals("无动画", chosen.getTitle());
        assertEquals(10, chosen.getId());
    }

    @Test
    public void fontListFromStandInShowsSizeDownloadAndPreview() throws Exception {
        List<ReadFontItem> fonts = UserApi.getInstance().getFontList();
        assertEquals("楷体", fonts.get(0).getNameCN());
        Activity host = CommunityTest.open(AboutActivity.class, AboutActivity.newIntent(RuntimeEnvironment.getApplication()));
        View row = LayoutInflater.from(host).inflate(R.layout.item_read_choice_font, null);
        FontItemHolder holder = new FontItemHolder(row, host);
        holder.bind(new AdapterItem(fonts.get(0), new ReadFontStatus(2, 0)), 0);
        Start.settle();
        assertEquals("3.0M", ((TextView) row.findViewById(R.id.item_read_choice_font_download_size)).getText().toString());
        assertEquals("下载", ((TextView) row.findViewById(R.id.item_read_choice_font_download)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_read_choice_font_title).getVisibility());
        holder.bind(new AdapterItem(fonts.get(0), new ReadFontStatus(3, 42)), 0);
        assertEquals("42%", ((TextView) row.findViewById(R.id.item_read_choice_font_download)).getText().toString());
    }

    @Test
    public void signedMessageCallsGiveTheUsersMessages() throws Exception {
        User user = CommunityTest.login("13911900065");
        server.Store.Msg msg = new server.Store.Msg();
        msg.id = "m65";
        msg.userId = user.getUserID();
        msg.title = "新书上架";
        msg.content = "您关注的书更新了";
        synchronized (BackendServer.store()) {
            BackendServer.store().messages.add(msg);
        }
        UserApi api = UserApi.getInstance();
        boolean found = false;
        for (com.pelverix.model.MsgItem m : api.getMessageListU(user.getUserID())) found |= "新书上架".equals(m.getTitle());
        assertTrue(found);
        assertTrue(api.getMessageListC(user.getUserID()).size() > 0);
        assertTrue(api.updateDeviceToken(1, true));
    }
}
