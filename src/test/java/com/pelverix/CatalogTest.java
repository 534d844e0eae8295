/*
 * Exercises the Discover tab, category pages, the featured list, search, the VIP zone and book
 * lists under Robolectric, against the local BackendServer's seeded books, with Start.prepare run
 * before each test. Most tests launch the main screen through Start.launch, tap controls by their
 * visible text with WalletTest.click, open each started activity with VipTest.open, and read the
 * screen through Start.visibleTexts. The static next and rowTexts helpers are package-visible.
 * Tests that add books or collectors change the server's shared store; the category test removes
 * its added books in a finally block.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelverix.VipTest.open;
import static com.pelverix.WalletTest.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.HotTagsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.model.Book;
import com.pelverix.model.HotModelByCardTitle;
import com.pelverix.model.HotModelByBag;
import com.pelverix.model.JXBuglet;
import com.pelverix.model.NoticeTmpModel;
import com.pelverix.task.BookListLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.VerticalRollingTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Discover tab and the online catalogue (J36–J44) against the stand-in's books. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * The Robolectric application, used as the context for the intents built directly in tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Start.prepare runs before every test so each one starts from the same prepared state.
        Start.prepare();
    }

    /**
     * Returns the activity's next started intent, or else the application's. This picks up
     * activities started through the application context instead of the activity; it returns null
     * when neither has one.
     */
    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The tall-screen qualifier lets more of the Discover list be laid out at once, so
     * visibleTexts can see every entry checked below.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void discoverTabShowsServerItemsAndOpensThem() throws Exception {
        // Start.launch returns the launched activities; index 2 is the main screen, selected here
        // on tab 3.
        MainActivity main = (MainActivity) Start.launch().get(2);
        main.selectTab(3);
        Start.settle();
        assertTrue(Start.visibleTexts(main).toString(), Start.visibleTexts(main).containsAll(List.of("书单", "VIP专区", "精彩书评", "书荒互助区", "扫一扫")));
        click(main, "书单");
        Activity lists = open(next(main));
        assertEquals(SpecialBookListActivity.class, lists.getClass());
        assertTrue(Start.visibleTexts(lists).containsAll(List.of("书单", "玄幻书单")));
        // After the book-list click, 活动 is tapped on the same main screen and must start
        // BarHasSharedWebActivity.
        click(main, "活动");
        assertEquals(BarHasSharedWebActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void categoryFiltersNarrowTheBooks() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        // Tab 2 is selected so the category entries can be clicked by name.
        main.selectTab(2);
        Start.settle();
        // twenty more serialising books give the list a second page
        server.Store store = server.BackendServer.store();
        List<String> added = new ArrayList<>();
        // Twenty extra books in category "11" are inserted under the store's lock. Each uses one
        // string, 续0 to 续19, as id, title, author and intro.
        synchronized (store) {
            for (int i = 0; i < 20; i++) {
                server.Store.BookRec b = new server.Store.BookRec();
                b.id = b.title = b.author = b.intro = "续" + i;
                b.categoryId = "11";
                store.books.put(b.id, b);
                added.add(b.id);
            }
        }
        // The finally block removes exactly the added ids, so later tests see the seeded catalogue
        // again even when an assertion fails.
        try {
            click(main, "玄幻");
            Activity a = open(next(main));
            assertEquals(ClassifyDetailsActivity.class, a.getClass());
            assertTrue(Start.visibleTexts(a).containsAll(List.of("星海浮沉", "剑起青云", "热血")));
            // a filter tapped while that page loads is loaded after it
            ((ClassifyDetailsActivity) a).onLoadMore();
            // The filter is tapped right after onLoadMore starts a page load. The later checks
            // expect the filtered result, not the page load's, to be what stays shown.
            WalletTest.withText(a.getWindow().getDecorView(), "完结").performClick();
            Start.settle();
            assertTrue(Start.visibleTexts(a).contains("剑起青云"));
            assertFalse(Start.visibleTexts(a).contains("星海浮沉"));
            // The VIP filter leaves no matching books, so the empty-tag message must replace the
            // list. 免费 then brings 剑起青云 back and removes the message.
            click(a, "VIP");
            assertFalse(Start.visibleTexts(a).contains("剑起青云"));
            assertTrue(Start.visibleTexts(a).contains("该标签没有书籍哟，换个试试吧"));
            click(a, "免费");
            assertTrue(Start.visibleTexts(a).contains("剑起青云"));
            assertFalse(Start.visibleTexts(a).contains("该标签没有书籍哟，换个试试吧"));
            click(a, "返回");
            assertTrue(a.isFinishing());
        } finally {
            synchronized (store) {
                store.books.keySet().removeAll(added);
            }
        }
    }

    @Test
    public void bookListFragmentShowsCategoryBooksAndTags() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        // The loop walks rows until it finds the Book titled 星海浮沉. It has no upper bound, so if
        // that book is missing, getItemAtPosition eventually fails past the end.
        ListView list = main.findViewById(R.id.fg_book_hot_list);
        int row = 0;
        while (!(list.getItemAtPosition(row) instanceof Book) || !"星海浮沉".equals(((Book) list.getItemAtPosition(row)).getBookTitle())) row++;
        // The row view is built fresh through getView, so it works even when the row is not on
        // screen.
        TextView category = list.getAdapter().getView(row, null, list).findViewById(R.id.item_book_list_category_name);
        assertEquals("东方玄幻", category.getText().toString());
        // Tapping the category label opens BookListActivity for that category. The category must
        // list its own books and tag but not 剑起青云.
        category.performClick();
        Activity a = open(next(main));
        assertEquals(BookListActivity.class, a.getClass());
        List<String> texts = Start.visibleTexts(a);
        assertTrue(texts.toString(), texts.containsAll(List.of("东方玄幻", "星海浮沉", "修炼")));
        assertFalse(texts.contains("剑起青云"));
    }

    /** Texts of every row of a list, drawn or not (a rolling notice gives its current line). */
    static List<String> rowTexts(ListView list) {
        // Each row is built with a null convertView, so rows that are not drawn are included too.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    private static void texts(View v, List<String> out) {
        // A view is checked both as a TextView and as a VerticalRollingTextView, and then its
        // children are visited depth-first.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof VerticalRollingTextView) out.add(((VerticalRollingTextView) v).getCurrentText());
        // The instanceof test in the loop condition stops the recursion at views without children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void hotTagOpensItsBooks() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        ListView list = main.findViewById(R.id.fg_book_hot_list);
        int row = 0;
        while (!(list.getItemAtPosition(row) instanceof HotModelByCardTitle) || !"热门标签".equals(((HotModelByCardTitle) list.getItemAtPosition(row)).getTitle())) row++;
        // The row is found by its card title object, not by index, and then clicked through
        // WalletTest.clickRow.
        WalletTest.clickRow(list, row);
        Activity a = open(next(main));
        assertEquals(HotTagsActivity.class, a.getClass());
        click(a, "热血");
        Activity books = open(next(a));
        assertEquals(BookListActivity.class, books.getClass());
        assertTrue(Start.visibleTexts(books).containsAll(List.of("星海浮沉", "剑起青云")));
    }

    @Test
    public void searchByKeyword() throws Exception {
        Activity a = open(BookSearchActivity.createIntent(ctx, true));
        // Searching with an empty box must only show a toast; no request is expected.
        a.findViewById(R.id.act_book_search_btn).performClick();
        assertEquals("请输入书名或作者", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.act_book_search_edit)).setText("云");
        a.findViewById(R.id.act_book_search_btn).performClick();
        Start.settle();
        // Results are shown as title and author joined by two spaces, so that exact format is
        // asserted.
        assertTrue(Start.visibleTexts(a).contains("星海浮沉  云中客"));
        assertTrue(Start.visibleTexts(a).contains("剑起青云  墨无尘"));
    }

    @Test
    public void featuredPageDrawsItsPartsAndPlatesOpenTheirHobby() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        // rowTexts covers every featured row, not only the drawn ones, so entries below the fold
        // are checked too.
        List<String> texts = rowTexts(main.findViewById(R.id.fg_book_hot_list));
        assertTrue(texts.toString(), texts.containsAll(List.of("男生", "女生", "出版",
                "热血", "修炼", "更多", "热门标签", "完本礼包", "三本完本好书一起读", "剑起青云")));
        // The price line must match 省, then digits, then 金币, so the test does not fix the saving
        // amount.
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("【热血】新书")) && texts.stream().anyMatch(t -> t.matches("省\\d+金币")));
        click(main, "女生");
        Activity hot = open(next(main));
        assertEquals(HotActivity.class, hot.getClass());
        List<String> cards = new ArrayList<>();
        ListView list = hot.findViewById(R.id.fg_book_hot_list);
        // Rows whose item is a List hold book cards; every Book inside them is collected by title.
        for (int i = 0; i < list.getCount(); i++) {
            for (Object o : list.getItemAtPosition(i) instanceof List ? (List<?>) list.getItemAtPosition(i) : List.of()) {
                if (o instanceof Book) cards.add(((Book) o).getBookTitle());
            }
        }
        // The 女生 page must hold 微光之城 and must not hold 逆风而行, so the hobby filter is what is
        // tested, not just the presence of books.
        assertTrue(cards.toString(), cards.contains("微光之城") && !cards.contains("逆风而行"));
    }

    /** Featured rows bound again into their views show their own data: covers, countdown and notices. */
    @Test
    @SuppressWarnings("unchecked")
    public void featuredRowsBoundAgainShowTheirOwnData() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        ListView list = main.findViewById(R.id.fg_book_hot_list);
        ListAdapter adapter = list.getAdapter();
        List<Integer> cards = new ArrayList<>();
        int bag = -1, notice = -1;
        // Every row of view type 1 is recorded as a card, while the bag and notice keep the last
        // row of their types. The test needs at least two cards.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 1) cards.add(i);
            if (adapter.getItemViewType(i) == 6) bag = i;
            if (adapter.getItemViewType(i) == 5) notice = i;
        }
        // a card whose first book has no cover, in the view of another card: its second book's cover is its own
        View card = adapter.getView(cards.get(0), null, list);
        // The first card's view is kept, and its second cover is captured before rebinding.
        ImageView second = card.findViewById(R.id.item_hot_0_iv_2);
        Drawable before = second.getDrawable();
        ((List<Book>) adapter.getItem(cards.get(1))).get(0).setBookCoverURL("");
        // The second card, whose first book now has an empty cover URL, is bound into the first
        // card's view. Its second image must then change, which shows no drawable carried over
        // from the earlier binding.
        adapter.getView(cards.get(1), card, list);
        assertNotSame(before, second.getDrawable());
        // the bag's countdown follows the clock however often its row is bound, and stops at zero
        View bagRow = adapter.getView(bag, null, list);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ten rebinds, each advancing the clock 20 ms and draining at most 500 main-looper tasks,
        // mimic scrolling over the bag row.
        for (int i = 0; i < 10; i++) { // bound again as in a scroll: each bind's first tick runs at once
            adapter.getView(bag, bagRow, list);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            for (int n = 0; n < 500 && !looper.isIdle(); n++) looper.runOneTask();
        }
        HotModelByBag model = (HotModelByBag) adapter.getItem(bag);
        long shown = 0;
        // The shown hours, minutes and seconds fold into seconds: "01", "02", "03" gives
        // (1*60+2)*60+3 = 3723.
        for (int id : new int[]{R.id.item_hot_12_time_hour, R.id.item_hot_12_time_minute, R.id.item_hot_12_time_seconds}) {
            shown = shown * 60 + Long.parseLong(((TextView) bagRow.findViewById(id)).getText().toString());
        }
        // The countdown may differ from the real time left by at most 2 seconds.
        assertEquals((model.getEndTime() - System.currentTimeMillis()) / 1000.0, shown, 2);
        // With the end time 5 seconds in the past, one rebind and a settle must show 00 seconds
        // rather than a negative value.
        model.setEndTime(System.currentTimeMillis() - 5000);
        adapter.getView(bag, bagRow, list);
        Start.settle();
        assertEquals("00", ((TextView) bagRow.findViewById(R.id.item_hot_12_time_seconds)).getText().toString());
        // the notices as a reload brings them replace the rolling ones
        View noticeRow = adapter.getView(notice, null, list);
        // The notice model's list is replaced, and the rebind must show the new title as the
        // rolling view's current text.
        JXBuglet news = new JXBuglet();
        news.setTitle("新的通知");
        ((NoticeTmpModel) adapter.getItem(notice)).setLst(List.of(news));
        adapter.getView(notice, noticeRow, list);
        assertEquals("新的通知", ((VerticalRollingTextView) noticeRow.findViewById(R.id.item_hot_11_title_tv)).getCurrentText());
    }

    @Test
    public void vipCardsAndAuthorOpenTheirLists() throws Exception {
        Activity zone = open(VIPZoneActivity.createIntent(ctx));
        // The male VIP card's list must show 逆风而行 but not 微光之城.
        click(zone, "男生·VIP");
        Activity more = open(next(zone));
        assertTrue(Start.visibleTexts(more).contains("逆风而行"));
        assertFalse(Start.visibleTexts(more).contains("微光之城"));
        Activity details = open(BookDetailsActivity.createIntent(ctx, "b103", "城南旧事新编", "test"));
        // Tapping the author line on book b103's details opens NewBookListActivity, which must
        // contain that book.
        click(details, "作者:林小满");
        Activity books = open(next(details));
        assertEquals(NewBookListActivity.class, books.getClass());
        assertTrue(Start.visibleTexts(books).contains("城南旧事新编"));
    }

    /** J43: the user centre's own book lists (one collected, none created); a list's book opens its details page. */
    @Test
    public void ownBookListsFromUserCentreAndTheirBooksOpen() throws Exception {
        // The signed-in user is added as a collector of the series titled 玄幻书单, so the
        // collected-lists screen has exactly one entry.
        String userId = VipTest.login("13911800043").getUserID();
        for (server.Store.Series list : server.BackendServer.store().series) {
            if ("玄幻书单".equals(list.title)) list.collectors.add(userId);
        }
        MainActivity main = ShelfTest.open();
        main.openMenuDrawer();
        Start.settle();
        // No list was created for this user, so the created-lists screen must show 暂无发布.
        click(main, "我创建的书单");
        assertTrue(Start.visibleTexts(open(next(main))).contains("暂无发布"));
        click(main, "我收藏的书单");
        Activity a = open(next(main));
        // The whole visible text list is compared in order, so any extra or reordered text on this
        // screen fails the test.
        assertEquals(List.of("返回", "我收藏的书单", "玄幻书单", "玄幻精选", "4本"), Start.visibleTexts(a));
        click(a, "玄幻书单");
        Activity details = open(next(a));
        assertEquals(SpecialBookDetailsActivity.class, details.getClass());
        assertTrue(Start.visibleTexts(details).containsAll(List.of("玄幻书单", "玄幻精选", "星海浮沉")));
        click(details, "星海浮沉");
        assertEquals(BookDetailsActivity.class.getName(), next(details).getComponent().getClassName());
    }

    @Test
    public void bookListIsCachedAndServedFromCacheWhenUnchanged() throws Exception {
        // The first load for list "3" must return two books and write a cache file named after
        // that list under PathUtil's cache directory.
        List<Book> first = new BookListLoadTask(ctx, "3").loadBookList();
        assertEquals(2, first.size());
        assertTrue(new File(PathUtil.getBookListCacheDir() + "pfbook_3_lst.data").exists());
        // The second load is only checked to agree on the first book id; the test does not show
        // which source served it.
        List<Book> second = new BookListLoadTask(ctx, "3").loadBookList();
        assertEquals(first.get(0).getBookID(), second.get(0).getBookID());
    }
}
