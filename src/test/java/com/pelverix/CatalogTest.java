package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelverix.VipTest.open;
import static com.pelverix.WalletTest.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.HotTagsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.fragment.BookListFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.model.SmallCategory;
import com.pelverix.task.BookListLoadTask;
import com.pelverix.util.PathUtil;

import org.junit.Before;
import roboguice.activity.RoboFragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Discover tab and the online catalogue (J36–J44) against the stand-in's books. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void discoverTabShowsServerItemsAndOpensThem() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        main.selectTab(3);
        Start.settle();
        assertTrue(Start.visibleTexts(main).contains("编辑精选书单"));
        click(main, "活动");
        assertEquals(BarHasSharedWebActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void categoryFiltersNarrowTheBooks() throws Exception {
        SmallCategory cat = new SmallCategory();
        cat.setId("1");
        cat.setName("玄幻");
        Activity a = open(ClassifyDetailsActivity.newIntent(ctx, cat));
        assertTrue(Start.visibleTexts(a).containsAll(List.of("星海浮沉", "剑起青云", "热血")));
        click(a, "完结");
        assertTrue(Start.visibleTexts(a).contains("剑起青云"));
        assertFalse(Start.visibleTexts(a).contains("星海浮沉"));
        click(a, "VIP");
        assertFalse(Start.visibleTexts(a).contains("剑起青云"));
        assertTrue(Start.visibleTexts(a).contains("该标签没有书籍哟，换个试试吧"));
        click(a, "返回");
        assertTrue(a.isFinishing());
    }

    @Test
    public void bookListFragmentShowsCategoryBooksAndTags() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        BookListFragment f = new BookListFragment();
        Bundle args = new Bundle();
        Category cat = new Category();
        cat.setId(2);
        cat.setName("都市");
        args.putSerializable("data", cat);
        args.putBoolean("isAll", true);
        args.putInt("search_type", 0);
        f.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        Start.settle();
        List<String> texts = Start.visibleTexts(host);
        assertTrue(texts.containsAll(List.of("城南旧事新编", "温情")));
        assertFalse(texts.contains("逆风而行"));
    }

    @Test
    public void hotTagOpensItsBooks() throws Exception {
        Activity a = open(HotTagsActivity.createIntent(ctx));
        click(a, "热血");
        Activity list = open(next(a));
        assertEquals(BookListActivity.class, list.getClass());
        assertTrue(Start.visibleTexts(list).containsAll(List.of("星海浮沉", "剑起青云")));
    }

    @Test
    public void searchByKeyword() throws Exception {
        Activity a = open(BookSearchActivity.createIntent(ctx, true));
        a.findViewById(R.id.act_book_search_btn).performClick();
        assertEquals("请输入书名或作者", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.act_book_search_edit)).setText("云");
        a.findViewById(R.id.act_book_search_btn).performClick();
        Start.settle();
        assertTrue(Start.visibleTexts(a).contains("星海浮沉  云中客"));
        assertTrue(Start.visibleTexts(a).contains("剑起青云  墨无尘"));
    }

    @Test
    public void hotListForHobby() throws Exception {
        Activity a = open(HotActivity.createIntent(ctx, 1, "玄幻"));
        List<String> texts = Start.visibleTexts(a);
        assertTrue(texts.contains("玄幻"));
        assertTrue(texts.stream().anyMatch(List.of("星海浮沉", "剑起青云", "逆风而行", "城南旧事新编")::contains));
    }

    @Test
    public void vipAndRelatedListsFollowTheirType() throws Exception {
        Activity vip = open(NewBookListActivity.vipZoneIntent(ctx, 1, "城", "VIP"));
        assertTrue(Start.visibleTexts(vip).contains("微光之城"));
        assertFalse(Start.visibleTexts(vip).contains("城南旧事新编"));
        Activity free = open(NewBookListActivity.bookDetailIntent(ctx, 3, "城", "免费"));
        assertTrue(Start.visibleTexts(free).contains("城南旧事新编"));
        assertFalse(Start.visibleTexts(free).contains("微光之城"));
    }

    @Test
    public void specialBookListOpensItsBooks() throws Exception {
        Activity a = open(SpecialBookListActivity.createIntent(ctx));
        click(a, "玄幻书单");
        Activity details = open(next(a));
        assertEquals(SpecialBookDetailsActivity.class, details.getClass());
        assertTrue(Start.visibleTexts(details).toString().contains("星海浮沉"));
    }

    @Test
    public void bookListIsCachedAndServedFromCacheWhenUnchanged() throws Exception {
        List<Book> first = new BookListLoadTask(ctx, "3").loadBookList();
        assertEquals(2, first.size());
        assertTrue(new File(PathUtil.getBookListCacheDir() + "pfbook_3_lst.data").exists());
        List<Book> second = new BookListLoadTask(ctx, "3").loadBookList();
        assertEquals(first.get(0).getBookID(), second.get(0).getBookID());
    }
}
