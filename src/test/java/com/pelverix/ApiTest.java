/*
 * Reaches UserApi, BookCommunityApi and BookCacheService calls that no screen drives, each against
 * the local BackendServer started before every test. Most tests first sign in a distinct phone
 * number through VipTest.login, so their accounts do not collide. They then act through the api
 * and check the result either through another api read or directly in BackendServer.store(). Tests
 * that change the store do so under the store's own lock.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelverix.enums.OrderType;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.model.CommentReplyNew;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.PatchModel;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import api.BookCacheService;
import api.BookCommunityApi;
import api.UserApi;
import server.BackendServer;
import server.Store;

/** The api calls no screen reaches, grouped by purpose, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * The shared UserApi instance, so any login state it holds carries across calls within a test.
     */
    private final UserApi api = UserApi.getInstance();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void legacyRegisterChecksTheCaptcha() throws Exception {
        // A captcha is fetched before each register attempt, and the retry fetches a new one;
        // lastCaptcha then returns the one the server issued last.
        assertNotNull(api.getCaptchaImage());
        try {
            api.register("reader20a", "pw20a", "13912000020", "老读者", "wrong");
            fail("wrong captcha accepted");
        } catch (YZMErrorException expected) {
        }
        assertNotNull(api.getCaptchaImage());
        assertTrue(api.register("reader20a", "pw20a", "13912000020", "老读者", BackendServer.lastCaptcha()));
        assertEquals("reader20a", api.login("reader20a", "pw20a").getUserName());
    }

    @Test
    public void remoteConfigHotFixAndAdNetwork() throws Exception {
        VipTest.login("13912000021");
        // No patch is stored yet for this key, so none is expected.
        assertNull(api.getHotRepair(52, 3));
        // Store changes are made while holding the store's lock.
        synchronized (BackendServer.store()) {
            BackendServer.store().patches.put("52", 4);
        }
        // With version 4 stored and 3 passed, a patch is expected. Passing 4 afterwards gets null,
        // so the test expects a patch only when the stored version is higher than the one given.
        PatchModel patch = api.getHotRepair(52, 3);
        assertEquals(4, patch.getPatchVer());
        assertTrue(patch.getPatchUrl().startsWith(BackendServer.baseUrl()));
        assertNull(api.getHotRepair(52, 4));
        // These calls check the server's fixed defaults: five gold, empty app lists, an ad click
        // answer of "0", and no unread messages.
        assertEquals(5, api.getPickGoldConfig().getGoldNum());
        assertTrue(api.getAppsForChannel(true).isEmpty());
        assertTrue(api.getInstallApps().isEmpty());
        assertEquals("0", api.adClick(1, "android", ""));
        assertTrue(api.getShareUrl("book").startsWith(BackendServer.baseUrl()));
        assertEquals(0, api.getIrcGeneralInfo().getUnreadMsgCount());
    }

    @Test
    public void taskRewardOncePerDayAndPageViewStats() throws Exception {
        User user = VipTest.login("13912000025");
        // The first claim of the share task is expected to give a coupon count of 5. A second
        // claim on the same day must throw with a message containing 今天已经领取.
        Map<String, Integer> reward = api.getTaskSuccess(user.getUserID(), "share");
        assertEquals(Integer.valueOf(5), reward.get("coupon"));
        try {
            api.getTaskSuccess(user.getUserID(), "share");
            fail("task rewarded twice a day");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("今天已经领取"));
        }
        assertTrue(api.addTagPageView(user.getUserID(), "t25"));
        // Uses whichever book id the store's key set yields first, so the test does not depend on
        // one seeded id.
        assertTrue(api.addBookPageView(user.getUserID(), BackendServer.store().books.keySet().iterator().next()));
    }

    @Test
    public void smsPayOrderStaysUnpaidAndFirstRechargeOpen() throws Exception {
        User user = VipTest.login("13912000022");
        // Creates an SMS payment order that is never paid.
        Map<String, String> order = api.createSmsPayOrder(user.getUserID(), 10, 1000, "cmd", "cmd2", "com.pelverix");
        assertTrue(order.get("orderID").length() > 0);
        // Either outcome passes: the code check may return false or throw with a message
        // containing 支付未完成.
        try {
            assertFalse(api.validateSmsPayCode(order.get("orderID"), "123456"));
        } catch (Exception refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("支付未完成"));
        }
        // Nothing was paid, so first recharge is still open ("0" / un_completed) and the gold
        // balance stays at 0.
        assertEquals("0", api.checkFirstRechargeStatus(user.getUserID()));
        assertEquals("un_completed", String.valueOf(api.getFirstRechargeStatus(user.getUserID())));
        assertEquals(Integer.valueOf(0), api.getBalance(user.getUserID()).get("androidGoldNum"));
    }

    @Test
    public void readingStatsAndDynamicsComeFromWhatWasSynced() throws Exception {
        User user = VipTest.login("13912000023");
        Store.BookRec rec = BackendServer.store().books.values().iterator().next();
        // Progress on one book is synced first, so the statistics below count exactly one book.
        CommunityTest.syncProgress(user, rec.id);
        ReadTimeItem item = new ReadTimeItem();
        item.setBookId(rec.id);
        item.setReadTime(600);
        // One read-log item of 600 for that book is uploaded. The experience, read-time and weekly
        // totals are then all expected to equal 600.
        assertTrue(new BookCacheService().uploadReadLog("uuid-20-23", Collections.singletonList(item)));
        ExperienceInfo experience = api.findUserExperience(user.getUserID());
        assertEquals(600, experience.getTotalReadTime());
        assertEquals(1, experience.getBookCount());
        // With a single book read, its category is expected to hold 100 percent of the favourites.
        assertEquals(100, api.findUserFavoriteCategories(user.getUserID()).get(0).getPercent());
        assertEquals(600, api.findUserReadTimes(user.getUserID()).get(0).getReadTime());
        assertEquals(600, api.getUserWeekReadTimes().getTotalReadTime());
        assertEquals(rec.id, api.getBookProgressList(user.getUserID(), 1).getBooks().get(0).getId());
        // A post added through the community api is expected to appear first in the user's
        // dynamics.
        assertTrue(new BookCommunityApi().addPost(user.getUserID(), "动态二十三"));
        assertEquals("动态二十三", api.getUserDynamics(user.getUserID(), 1).getList().get(0).getContent());
    }

    @Test
    public void chapterDiscussionPraiseAndReply() throws Exception {
        VipTest.login("13912000026");
        // A discussion on chapter c26 is created, praised once and replied to. Re-reading the
        // chapter's discussions then shows a praise count of 1.
        assertTrue(api.createDiscuss("c26", "本章精彩"));
        CommentReplyNew discuss = api.getChapterDiscuss("c26", 1, 20).getDiscusses().get(0);
        assertEquals("本章精彩", discuss.getContent());
        assertTrue(api.praiseDiscuss(discuss.getId()));
        // An empty string is passed as the second argument of createDiscussReply; the reply still
        // appears in the reply list.
        assertTrue(api.createDiscussReply(discuss.getId(), "", "同感 +1"));
        assertEquals("同感 +1", api.getChapterDiscussReply(discuss.getId(), 1, 20).getReplies().get(0).getContent());
        assertEquals(1, api.getChapterDiscuss("c26", 1, 20).getDiscusses().get(0).getPraiseCount());
    }

    @Test
    public void forumRepliesPraisesAndMyComments() throws Exception {
        User user = VipTest.login("13912000024");
        Store.BookRec rec = BackendServer.store().books.values().iterator().next();
        BookCommunityApi community = new BookCommunityApi();
        // The new post is expected first in the newest-first list; its reply and single praise are
        // then read back.
        assertTrue(community.addPost(user.getUserID(), "帖子二十四"));
        CommentReplyNew post = community.getBookPosts(OrderType.New, 1).getPosts().get(0);
        assertEquals("帖子二十四", post.getContent());
        assertTrue(community.replyPost(user.getUserID(), post.getId(), "", "回帖二十四"));
        assertTrue(community.praisePost(user.getUserID(), post.getId()));
        assertEquals("回帖二十四", community.getPostReplies(post.getId(), 1).getReplies().get(0).getContent());
        assertEquals(1, community.getPostPraises(post.getId()).size());

        // The comment count is read before adding the comment, so the final check expects exactly
        // one more (for example 3 before, 4 after).
        int count = community.getCommentCountList(user.getUserID(), rec.id).get(0).getCommentCount();
        assertTrue(community.addComment(user.getUserID(), rec.id, "书评二十四", 4));
        String commentId = community.getBookComments(rec.id, OrderType.New, 1).getComments().get(0).getId();
        assertTrue(community.replyComment(user.getUserID(), commentId, "", "回复二十四"));
        // The new book comment is expected first among the user's issued comments. The one reply
        // made should be the only entry under the user's replies.
        assertEquals("书评二十四", community.getMyIssuedComments(1).getComments().get(0).getContent());
        assertEquals(1, community.getMyReplyComments(1).getComments().size());
        assertEquals("书评二十四", community.getUserComments(user.getUserID(), 1, false).get(0).getIntro());
        assertEquals(count + 1, community.getCommentCountList(user.getUserID(), rec.id).get(0).getCommentCount());
    }
}
