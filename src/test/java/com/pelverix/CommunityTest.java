/*
 * Exercises the community boards, comment pages, person page, cloud shelf and preference choice
 * through Robolectric against a running backend whose store the tests both seed and read through
 * BackendServer.store(). Each test logs in with its own phone number through VipTest.login, so its
 * posts, praises and shelf books do not mix with other tests' data in the shared store. Most tests
 * create data through BookCommunityApi or UserApi first, then open a screen with VipTest.open and
 * check its list rows or visible texts. The rows and syncProgress helpers are package-visible
 * statics that any test in the package can call.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelverix.VipTest.open;
import static com.pelverix.WalletTest.click;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.activity.BookClubIssuedSeekBookActivity;
import com.pelverix.activity.BookCommentBoutiqueActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.FollowMoreActivity;
import com.pelverix.activity.GrantedUploadBookPersonActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.PreferenceChoiceActivity;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.core.sdk.core.Location;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import api.BookCommunityApi;
import api.UserApi;
import roboguice.RoboGuice;
import server.BackendServer;

/** Community, person page, notes and cloud shelf (J54–J60) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any login, API call or store access in the test bodies.
        Backend.start();
    }

    /**
     * Turns every adapter item, from 0 to getCount() - 1, into its String.valueOf form, so the
     * text depends on each item's toString. Callers join the rows with "|" and search for a
     * substring, so only whether a text appears anywhere matters, not which row holds it.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /** Sends the user's reading progress on the book, as the shelf's sync does. */
    static void syncProgress(User user, String bookId) throws Exception {
        // Only the book ID is set on the single progress entry before it is sent as a one-element
        // list. The later tests rely on one such call to put that book on the user's cloud shelf
        // and on the person page's book row.
        com.pelverix.model.UpdateProgressParam progress = new com.pelverix.model.UpdateProgressParam();
        progress.setBookID(bookId);
        UserApi.getInstance().updateProgress(java.util.Collections.singletonList(progress), user.getUserID(), "0", user.getPassword());
    }

    @Test
    public void helpBoardPostIsListedBackAndEmptyPostRefused() throws Exception {
        VipTest.login("13911800054");
        BookClubSpecialActivity board = open(BookClubSpecialActivity.class,
                BookClubSpecialActivity.createIntent(RuntimeEnvironment.getApplication(), "书荒互助区"));
        // The click queues the issue screen's intent; getNextStartedActivity takes it off the
        // queue, so a second read would return another intent or null.
        click(board, "我要求书");
        Intent next = shadowOf(board).getNextStartedActivity();
        BookClubIssuedSeekBookActivity issue = open(BookClubIssuedSeekBookActivity.class, next);
        // The first publish has an empty description and must be refused with the toast; the text
        // set next has spaces around it. The list check at the end searches for the inner text as
        // a substring, so it passes whether or not the spaces are trimmed.
        click(issue, "发表");
        assertEquals("描述不能为空。", ShadowToast.getTextOfLatestToast());
        ((EditText) issue.findViewById(R.id.act_bcicb_edit)).setText("  求一本好看的科幻小说 ");
        click(issue, "发表");
        assertEquals("发布成功.", ShadowToast.getTextOfLatestToast());
        assertTrue(issue.isFinishing());
        // A fresh board activity loads its list again, so the new post must come back from the
        // server rather than from the old screen's memory.
        board = open(BookClubSpecialActivity.class,
                BookClubSpecialActivity.createIntent(RuntimeEnvironment.getApplication(), "书荒互助区"));
        assertTrue(String.join("|", rows(board.findViewById(R.id.act_book_club_list))).contains("求一本好看的科幻小说"));
    }

    @Test
    public void followedBookOpensItsCommentsWithPraiseAndReply() throws Exception {
        User user = VipTest.login("13911800055");
        // Takes whichever book the store's books map yields first; any book works because only its
        // id, title and category are used.
        server.Store.BookRec rec = BackendServer.store().books.values().iterator().next();
        Book book = new Book();
        book.setBookID(rec.id);
        book.setBookTitle(rec.title);
        // Saving the book in the local BookDao is what gives the follow screen its single row,
        // checked at 106.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class).saveBook(book);
        BookCommunityApi api = new BookCommunityApi();
        assertTrue(api.addComment(user.getUserID(), rec.id, "情节紧凑，值得一读", 5));
        // The comment id is read back as the first entry of a one-item page, since addComment
        // returns only a boolean.
        String commentId = api.getCommentList(rec.id, 0, 1).get(0).getId();
        assertTrue(api.praiseComment(user.getUserID(), commentId));
        assertTrue(api.replyComment(user.getUserID(), commentId, "", "同意"));

        FollowMoreActivity follow = open(FollowMoreActivity.class,
                FollowMoreActivity.createIntent(RuntimeEnvironment.getApplication()));
        ListView list = follow.findViewById(R.id.act_follow_more_list);
        assertEquals(1, list.getAdapter().getCount());
        // The expected post count comes from the store, so comments other tests left on the same
        // book are counted too; with 3 comments on it the screen must show "3帖".
        long count = BackendServer.store().comments.stream().filter(c -> c.bookId.equals(rec.id)).count();
        assertTrue(Start.visibleTexts(follow).toString(), Start.visibleTexts(follow).contains(count + "帖"));
        // Tapping row 0 queues the board for the followed book, which must list the comment added
        // above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        BookClubSpecialActivity club = open(BookClubSpecialActivity.class, shadowOf(follow).getNextStartedActivity());
        assertTrue(String.join("|", rows(club.findViewById(R.id.act_book_club_list))).contains("情节紧凑，值得一读"));
        // Read again after the screens ran, so praise and reply counts of 1 each show that the
        // single praise and reply above were recorded once.
        com.pelverix.model.BookComment c = api.getCommentList(rec.id, 0, 1).get(0);
        assertEquals(1, c.getPraiseCount());
        assertEquals(1, c.getReplyCount());
    }

    @Test
    public void commentPraisedByThreeReadersShowsOnBoutiquePage() throws Exception {
        server.Store.BookRec rec = BackendServer.store().books.values().iterator().next();
        BookCommunityApi api = new BookCommunityApi();
        assertTrue(api.addComment(VipTest.login("13911800056").getUserID(), rec.id, "三人点赞的书评", 5));
        String commentId = api.getCommentList(rec.id, 0, 1).get(0).getId();
        // Three further accounts each praise the same comment once; the count of 3 is checked
        // before the boutique page opens.
        for (String tel : new String[]{"13911800156", "13911800256", "13911800356"}) {
            assertTrue(api.praiseComment(VipTest.login(tel).getUserID(), commentId));
        }
        assertEquals(3, api.getCommentPraises(commentId).size());
        BookCommentBoutiqueActivity boutique = open(BookCommentBoutiqueActivity.class,
                BookCommentBoutiqueActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertTrue(String.join("|", rows(boutique.findViewById(R.id.act_comment_boutique_list))).contains("三人点赞的书评"));
    }

    @Test
    public void rewarderAvatarOpensPersonPageWithFieldsAndShelf() throws Exception {
        User user = VipTest.login("13911800057");
        // The nickname set here is one of the texts the person page must show at 142.
        assertTrue(UserApi.getInstance().modifyNickName(user.getUserID(), "读书人57"));
        server.Store.BookRec rec = BackendServer.store().books.values().iterator().next();
        syncProgress(user, rec.id);
        // A reward row is appended straight to the store as user id, book id and amount, so the
        // grant screen for that book lists this user.
        BackendServer.store().rewards.add(new String[]{user.getUserID(), "b106", "20"});
        Activity grant = open(GrantedUploadBookPersonActivity.createIntent(RuntimeEnvironment.getApplication(), WalletTest.book("b106", "微光之城", 0, true)));
        // Clicking that item view queues the person page for the rewarding user.
        grant.findViewById(R.id.item_special_appreciate_words).performClick();
        PersonHomePageActivityNew page = open(PersonHomePageActivityNew.class, shadowOf(grant).getNextStartedActivity());
        assertTrue(Start.visibleTexts(page).toString(), Start.visibleTexts(page).containsAll(List.of("读书人57", "Lv.1", "关注 0　粉丝 0")));
        ViewGroup books = page.findViewById(R.id.act_person_home_page_books);
        // Exactly one book row is expected: the one book synced at 137.
        assertEquals(1, books.getChildCount());
        assertEquals(rec.title, ((TextView) books.getChildAt(0).findViewById(R.id.item_uc_list_book_name)).getText().toString());
    }

    @Test
    public void cloudShelfListsSyncedBookUnderItsCategoryUntilDeleted() throws Exception {
        User user = VipTest.login("13911800059");
        server.Store.BookRec rec = BackendServer.store().books.values().iterator().next();
        syncProgress(user, rec.id);
        UserCloudBookShelfCategoryActivity categories = open(UserCloudBookShelfCategoryActivity.class,
                UserCloudBookShelfCategoryActivity.createIntent(RuntimeEnvironment.getApplication()));
        ListView list = categories.findViewById(R.id.act_cloud_category_list);
        server.Store.Category category = BackendServer.store().category(rec.categoryId);
        // When the book's category has a non-empty parent, the expected name is the parent's, so
        // the screen groups books by top-level category.
        if (category.parentId != null && category.parentId.length() > 0) category = BackendServer.store().category(category.parentId);
        // 全部书籍 and the book's category only, each counting this user's one book
        assertEquals(2, list.getAdapter().getCount());
        List<String> texts = Start.visibleTexts(categories);
        // Both rows, the all-books row and the category row, must show the count text for one
        // book, so that text appears exactly twice.
        assertTrue(texts.toString(), texts.contains(category.name) && java.util.Collections.frequency(texts, "1本") == 2);
        // Position 1 is the category row; row 0 is the all-books row. A null view is passed
        // because only the position is used.
        list.performItemClick(null, 1, 1);
        UserCloudBookShelfActivity shelf = open(UserCloudBookShelfActivity.class, shadowOf(categories).getNextStartedActivity());
        assertEquals(1, ((ListView) shelf.findViewById(R.id.act_cloud_book_list)).getCount());
        assertTrue(Start.visibleTexts(shelf).contains(rec.title));
        // After the progress is deleted the user's cloud shelf is empty, so reopening it with an
        // empty category id and the all-books label must end in the empty-shelf toast.
        assertTrue(UserApi.getInstance().deleteBookProgress(user.getUserID(), rec.id));
        open(UserCloudBookShelfActivity.class, UserCloudBookShelfActivity.createIntent(RuntimeEnvironment.getApplication(), "", "全部书籍"));
        assertEquals("云书架暂无书籍", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferenceCategoriesSavedOnServerGiveTheirBooks() throws Exception {
        User user = VipTest.login("13911800060");
        // not made visible: its title's pre-draw listener lays it out again on every frame, which keeps Robolectric's frames coming
        PreferenceChoiceActivity choice = Robolectric.buildActivity(PreferenceChoiceActivity.class, PreferenceChoiceActivity
                .createIntent(RuntimeEnvironment.getApplication(), new Location(MainActivity.class.getName()))).create().start().resume().get();
        // Tapping row 0 saves that choice on the server; the user's categories are then expected
        // to be exactly "3".
        WalletTest.clickRow(choice.findViewById(R.id.act_pf_choice_list_view), 0);
        UserApi api = UserApi.getInstance();
        assertEquals(List.of("3"), api.findUserCategories(user.getUserID()));
        boolean found = false;
        // The flag is OR-ed over every returned book, so one match anywhere in the list is enough.
        for (Book b : api.findUserCategoryBooks(user.getUserID())) found |= "长安月下".equals(b.getBookTitle());
        assertTrue(found);
    }
}
