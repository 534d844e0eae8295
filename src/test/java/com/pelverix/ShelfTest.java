/*
 * Robolectric tests that drive the bookshelf fragment of MainActivity the way a user would. Each
 * test saves books and groups through the app's own BookDao, opens the main screen with open(),
 * and then acts on the fragment: it clicks its views or its popup window's views, or calls
 * onItemClick directly. Shelf order is read back from the fragment's private bookAdapter through
 * reflection (titles, mine). Other private fields such as popupWindow, searchLayout, groupListView
 * and advertPager are reached the same way with field(). Start.settle() follows each action before
 * the shelf is checked. The static helpers open, addMenu, popupClick, popupView and field are
 * package-visible for other tests.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.BookShelfAdapter;
import com.pelverix.db.BookDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.task.AdvertLocationTask;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import recycler.AdapterItem;
import roboguice.RoboGuice;
import server.BackendServer;

/** The bookshelf tab (J21–J29): books put on the shelf's database, shown, searched, opened and edited. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    /**
     * Same DAO instance the app's injector hands out, so rows saved here are the ones the shelf
     * loads.
     */
    private BookDao dao;

    @Before
    public void setUp() throws Exception {
        Start.prepare();
        // Looked up from the application's RoboGuice injector after Start.prepare() has run, not
        // constructed, so tests and app share one store.
        dao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class);
    }

    @Test
    public void showsGroupsFirstAndCyclesSortOrders() throws Exception {
        BookGroup group = dao.saveGroup(new BookGroup("Novels"));
        put("Beta", "txt", Book.FROM_IMPORT, 3000);
        put("Alpha", "txt", Book.FROM_IMPORT, 1000);
        Book gamma = put("Gamma", "txt", Book.FROM_IMPORT, 2000);
        // Moving Gamma into the group takes it off the root level, so the root shows the group
        // plus Beta and Alpha.
        gamma.setGroupId(group.getGroupId());
        dao.saveBook(gamma);
        BookShelfFragment shelf = shelf(open());
        // Index 0 is the group even though it was saved before any book, so groups precede books
        // whatever their times.
        assertEquals("Novels", titles(shelf).get(0));
        assertEquals(List.of("Beta", "Alpha"), mine(shelf)); // 最近阅读, no read records: newest download first
        // The sort-list icon opens the popup whose edit entry switches the shelf to edit mode.
        click(shelf, R.id.fg_book_shelf_sort_list);
        popupClick(shelf, R.id.popup_book_sort_tv_sort_edit_book_shelf); // edit mode shows the sort label
        TextView label = shelf.getView().findViewById(R.id.fg_book_shelf_sort_name);
        assertTrue(label.isShown() && "最近阅读".equals(label.getText().toString()));
        click(shelf, R.id.fg_book_shelf_sort_name); // 4 -> 1 书名
        assertEquals("书名排序", label.getText().toString());
        // Title order puts Alpha (download 1000) before Beta (download 3000), reversing the
        // recent-read order checked earlier.
        assertEquals(List.of("Alpha", "Beta"), mine(shelf));
        // Edit mode is left first; in edit mode a tap selects a row (see
        // editModeMovesToNewGroupAndDeletes) instead of opening it.
        click(shelf, R.id.fg_book_shelf_finished);
        shelf.onItemClick(null, null, 0); // the group
        Start.settle();
        // Inside the group the list holds only its book; the group row itself is gone.
        assertEquals(List.of("Gamma"), titles(shelf));
    }

    @Test
    public void readBookComesFirstUnderRecentRead() throws Exception {
        // Download time one minute ahead of now, so with nothing read Alpha outranks the
        // just-imported Beta.
        put("Alpha", "txt", Book.FROM_IMPORT, System.currentTimeMillis() + 60000);
        ReaderTest.importTxt("Beta");
        MainActivity main = open();
        BookShelfFragment shelf = shelf(main);
        assertEquals(List.of("Alpha", "Beta"), mine(shelf)); // 最近阅读, the first sort
        // The tap position is looked up by title because groups and other books can shift Beta's
        // index.
        shelf.onItemClick(null, null, titles(shelf).indexOf("Beta"));
        BookDetailsActivity page = Robolectric.buildActivity(BookDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.act_book_details_read).performClick();
        org.robolectric.android.controller.ActivityController<BookReadingActivityNew> reader =
                Robolectric.buildActivity(BookReadingActivityNew.class, shadowOf(page).getNextStartedActivity()).setup();
        // Waits until the reader has laid out at least one page, so the book has really been
        // opened before the reader is closed.
        ReaderTest.until(() -> ReaderTest.helper(reader.get()) != null && ReaderTest.helper(reader.get()).getPageCount() > 0);
        // The reader is taken through its full close sequence before a new shelf is built.
        reader.pause().stop().destroy();
        // Beta, now read, is ahead of Alpha despite Alpha's later download time.
        assertEquals(List.of("Beta", "Alpha"), mine(shelf(open()))); // the shelf next shown
    }

    @Test
    public void searchFiltersShelfAndShowsNoResult() throws Exception {
        put("Alpha", "txt", Book.FROM_IMPORT, 1000);
        put("Beta", "txt", Book.FROM_IMPORT, 2000);
        BookShelfFragment shelf = shelf(open());
        // The search box sits in a private SearchLayout, reached by reflection.
        EditText search = ((com.pelverix.widget.SearchLayout) field(shelf, "searchLayout")).getEditText();
        assertTrue(search.isShown()); // the list's header, above the books
        // Lower-case "alp" matches "Alpha", so matching ignores case.
        search.setText("alp");
        Start.settle();
        assertEquals(List.of("Alpha"), titles(shelf));
        search.setText("a"); // "al" is typed while the search for "a" runs
        search.setText("al");
        Start.settle();
        // Only the last query's result stays; the earlier "a" search would also have kept Beta.
        assertEquals(List.of("Alpha"), titles(shelf));
        search.setText("zzz");
        Start.settle();
        assertTrue(titles(shelf).isEmpty());
        // The private flag is checked too, since an empty list alone would not show that the
        // no-result state was entered.
        assertTrue((Boolean) field(shelf, "isShowingNoResult"));
    }

    @Test
    public void tappedBooksOpenTheirScreens() throws Exception {
        put("Alpha", "txt", Book.FROM_IMPORT, 2000);
        Book web = put("Web", "H5", Book.FROM_ONLINE, 1000);
        MainActivity main = open();
        BookShelfFragment shelf = shelf(main);
        // A local book goes to its details page first, not straight to the reader.
        shelf.onItemClick(null, null, titles(shelf).indexOf("Alpha"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        BookDetailsActivity page = Robolectric.buildActivity(BookDetailsActivity.class, details).setup().get();
        page.findViewById(R.id.act_book_details_read).performClick();
        assertEquals(BookReadingActivityNew.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shelf.onItemClick(null, null, titles(shelf).indexOf("Web"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog(); // mobile data: asks first
        // The warning appears only under some network states, so it is accepted only when it is
        // actually showing.
        if (warning != null && warning.isShowing()) warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        Intent webIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(BarHasSharedWebActivity.class.getName(), webIntent.getComponent().getClassName());
        // The web screen receives exactly the URL stored on the book.
        assertEquals(web.getBookURL(), webIntent.getStringExtra("url"));
    }

    @Test
    public void editModeMovesToNewGroupAndDeletes() throws Exception {
        Book alpha = put("Alpha", "txt", Book.FROM_IMPORT, 2000);
        Book beta = put("Beta", "txt", Book.FROM_IMPORT, 1000);
        BookShelfFragment shelf = shelf(open());
        click(shelf, R.id.fg_book_shelf_sort_list);
        popupClick(shelf, R.id.popup_book_sort_tv_sort_edit_book_shelf);
        // In edit mode this tap selects Alpha for the move below.
        shelf.onItemClick(null, null, titles(shelf).indexOf("Alpha"));
        nameNewGroup(shelf, ""); // harmless mistake: refused
        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        // The empty name left no group behind.
        assertEquals(0, dao.findGroups().size());
        nameNewGroup(shelf, "Kept");
        Start.settle();
        // After the one accepted name there is exactly one group, so index 0 is it.
        BookGroup kept = dao.findGroups().get(0);
        assertEquals("Kept", kept.getGroupName());
        // The selected book, and only it, was moved into the new group.
        assertEquals(alpha.getBookID(), dao.findBooksByGroup(kept.getGroupId()).get(0).getBookID());
        // Beta is selected after the move; Alpha's earlier selection does not matter to the delete
        // checks.
        shelf.onItemClick(null, null, titles(shelf).indexOf("Beta"));
        click(shelf, R.id.fg_book_shelf_delete);
        // Delete asks for confirmation; nothing is removed until the positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The row is gone from the database, not only from the adapter.
        assertNull(dao.findBook(beta.getBookID()));
        assertFalse(titles(shelf).contains("Beta"));
    }

    @Test
    public void addMenuLeadsToLocalImport() throws Exception {
        MainActivity main = open();
        addMenu(shelf(main), R.id.popup_book_shelf_add_import_local);
        // The local import entry starts the file browser.
        assertEquals(FileBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchIconFindsStoreBookAndOpensDetails() throws Exception {
        MainActivity main = open();
        click(shelf(main), R.id.fg_book_shelf_soft_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.act_book_search_edit)).setText("星海");
        search.findViewById(R.id.act_book_search_btn).performClick();
        Start.settle();
        ListView list = search.findViewById(R.id.act_book_search_list);
        // The list item's string form begins with the matched store title; the rest of the text is
        // not checked.
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("星海浮沉"));
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The tapped result's title is passed to the details page as the "title" extra.
        assertEquals("星海浮沉", details.getStringExtra("title"));
    }

    /** J26: with 书名排序 and a book in a group, the answer coming after the grid is drawn marks the cells of the books with new chapters. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // the books come below the sign-in header
    public void onlineBookWithNewChapterShowsUpdateMark() throws Exception {
        BookGroup group = dao.saveGroup(new BookGroup("Novels")); // shown before the books
        List<Book> books = new ArrayList<Book>();
        // With delta 0 each book's last-seen time equals the server's latest chapter time, so no
        // book starts with an update.
        for (String id : List.of("b103", "b104", "b109", "b101", "b110")) books.add(online(id, 0));
        for (Book book : List.of(books.get(0), books.get(4))) { // b103 finished, b110 still written
            book.setGroupId(group.getGroupId());
            dao.saveBook(book);
        }
        // A first main screen is used only to set the title sort, which must outlive this activity
        // for the later open() to show title order.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Start.settle();
        BookShelfFragment shelf = shelf(first.get());
        click(shelf, R.id.fg_book_shelf_sort_list);
        popupClick(shelf, R.id.popup_book_sort_tv_sort_edit_book_shelf);
        click(shelf, R.id.fg_book_shelf_sort_name); // 4 -> 1
        assertEquals("书名排序", ((TextView) shelf.getView().findViewById(R.id.fg_book_shelf_sort_name)).getText().toString());
        // Fully closing this screen before the server data changes keeps it from seeing the new
        // chapters.
        first.pause().stop().destroy();
        for (String id : List.of("b110", "b104", "b109")) BackendServer.store().books.get(id).updated += 60000; // new chapters on the server
        // held signals that the thread owns the store's monitor; drawn tells it to let go.
        CountDownLatch held = new CountDownLatch(1), drawn = new CountDownLatch(1);
        new Thread(() -> { // the stand-in answers once the grid is drawn, as on a slow network
            // While this monitor is held, any server code that locks the same store object has to
            // wait.
            synchronized (BackendServer.store()) {
                held.countDown();
                try { drawn.await(); } catch (InterruptedException e) { }
            }
        }).start();
        // Blocks until the monitor is taken, so the app cannot reach the store before the shelf is
        // drawn.
        held.await();
        MainActivity main = open(); // the app started again
        // Released only after open() returns, so answers arrive after the grid exists.
        drawn.countDown();
        Start.settle();
        List<String> texts = Start.visibleTexts(main), marked = new ArrayList<String>();
        // Example: texts [..., "更新", t109, "更新", t104, ...] gives marked = [t109, t104].
        for (int i = 1; i < texts.size(); i++) if ("更新".equals(texts.get(i - 1))) marked.add(texts.get(i)); // the mark, then its cell's title
        assertEquals(List.of(books.get(2).getBookTitle(), books.get(1).getBookTitle()), marked); // b109, b104 in title order
        assertTrue(BookShelfFragment.hasChapterUpdate(books.get(1))); // its update time read in the zone it was written in
        assertFalse(BookShelfFragment.hasChapterUpdate(books.get(3))); // unchanged: its chapter list is not fetched again
        // Row 0 is the group; opening it lets the group's own books be checked for the mark.
        shelf(main).onItemClick(null, null, 0); // the group: its book is marked too
        Start.settle();
        texts = Start.visibleTexts(main);
        // Inside the group the mark sits on b110, which gained chapters; b103, unchanged, carries
        // none.
        assertEquals(books.get(4).getBookTitle(), texts.get(texts.indexOf("更新") + 1));
    }

    @Test
    public void userIconOpensUserCentreAndUnreadMessageShowsDot() throws Exception {
        // The unread flag is set before the screen opens, so the dot is decided at start-up.
        UserManager.setHasUnreadMessage(true);
        MainActivity main = open();
        BookShelfFragment shelf = shelf(main);
        assertEquals(View.VISIBLE, shelf.getView().findViewById(R.id.fg_book_shelf_tips_read_point).getVisibility());
        click(shelf, R.id.fg_book_shelf_user_icon_new);
        // The user icon opens the menu drawer rather than starting another activity.
        assertTrue(main.getMenuDrawer().isMenuVisible());
    }

    @Test
    public void headerAdvertsLoadIntoFileCacheAndOpenOnClick() throws Exception {
        MainActivity main = open();
        // The advert pager is private to the fragment.
        ViewPager pager = field(shelf(main), "advertPager");
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // Loading the adverts also writes their location to the file cache, which reads back
        // version "2.0".
        assertEquals("2.0", AdvertLocationTask.readCachedLocation().getVer());
        ((android.support.v7.widget.RecyclerView) shelf(main).getView().findViewById(R.id.fg_book_shelf_gv)).scrollToPosition(2); // below the search box
        pager.setCurrentItem(1, false);
        Start.settle();
        List<String> urls = new ArrayList<String>();
        // Only pages the pager currently holds as children are clicked; with two adverts both are
        // held.
        for (int i = 0; i < pager.getChildCount(); i++) { // the pages the pager holds: both adverts
            pager.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(BarHasSharedWebActivity.class.getName(), intent.getComponent().getClassName());
            // Keeps what follows "/book/", e.g. ".../book/b101" gives "b101".
            urls.add(intent.getStringExtra("url").replaceAll(".*/book/", ""));
        }
        // The URL list is the failure message, so a mismatch shows which ids were seen.
        assertTrue(urls + "", urls.containsAll(List.of("b101", "b105")));
    }

    /** J59: user centre 云书架 -> 全部书籍 -> a synced book's download button puts it on the shelf with its free chapters. */
    @Test
    public void cloudShelfDownloadPutsBookOnShelfWithFreeChapters() throws Exception {
        // The logged-in account has synced progress on b102, which puts b102 on its cloud shelf.
        CommunityTest.syncProgress(VipTest.login("13911800159"), "b102");
        MainActivity main = open();
        android.view.ViewGroup rows = main.findViewById(R.id.fg_user_center_rows);
        // The user-centre rows are scanned by their title text; rows without a title view are
        // skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView title = rows.getChildAt(i).findViewById(R.id.item_setting_title);
            if (title != null && "云书架".equals(title.getText().toString())) rows.getChildAt(i).performClick();
        }
        android.app.Activity categories = VipTest.open(shadowOf(main).getNextStartedActivity());
        ((ListView) categories.findViewById(R.id.act_cloud_category_list)).performItemClick(null, 0, 0);
        android.app.Activity cloud = VipTest.open(shadowOf(categories).getNextStartedActivity());
        // The synced book's title is visible on the cloud list before downloading.
        assertTrue(Start.visibleTexts(cloud).contains(BackendServer.store().books.get("b102").title));
        // The first download button found belongs to the only synced book.
        cloud.findViewById(R.id.item_user_cloud_bf_list_download).performClick();
        ReaderTest.until(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The shelf's row for b102 is marked downloaded with status 1.
        assertEquals(1, dao.findBook("b102").getDownloadStatus());
        // Chapter b102c3 is on disk and b102c4 is not, so the download stops at the last free
        // chapter.
        assertTrue(new File(com.pelverix.util.PathUtil.getChapterPath("b102", "b102c3")).exists());
        assertFalse(new File(com.pelverix.util.PathUtil.getChapterPath("b102", "b102c4")).exists());
    }

    // ------------------------------------------------------------------

    private Book put(String title, String format, int from, long downloadTime) throws Exception {
        Book book = new Book();
        // The ID is derived from the title, so two books with one title share an ID.
        book.setBookID("t-" + title);
        book.setBookTitle(title);
        book.setBookFormat(format);
        book.setBookFrom(from);
        book.setDownloadTime(downloadTime);
        // Only imported books get a real file, written in UTF-8 and named title + ".txt" whatever
        // the format.
        if (from == Book.FROM_IMPORT) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), title + ".txt");
            Files.write(file.toPath(), "第一章\n正文".getBytes("UTF-8"));
            book.setBookURL(file.getAbsolutePath());
        } else {
            // Port 1 on the loopback address; the tests that use this only check that the URL is
            // passed on.
            book.setBookURL("http://127.0.0.1:1/h5/" + title);
        }
        dao.saveBook(book);
        return book;
    }

    /** A store book on the shelf, last seen delta ms after the stand-in's latest chapter. */
    private Book online(String id, long delta) throws Exception {
        // Fetches the book through the app's own API call, so fields match what the details page
        // would save.
        Book book = com.pelverix.task.TaskApi.get().fetch("/Book/BookDetail", com.pelverix.task.TaskApi.params("bookId", id), Book.class); // as the details page reads it
        book.setBookFrom(Book.FROM_ONLINE);
        // Server time plus delta; delta 0 makes them equal until the store's time is raised by
        // 60000.
        book.setLastUpdateTimeForOnLine(String.valueOf(BackendServer.store().books.get(id).updated + delta));
        dao.saveBook(book);
        return book;
    }

    /**
     * Builds MainActivity through setup() and settles once; each call creates a new activity with
     * its own shelf fragment.
     */
    static MainActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();
        return main;
    }

    @Test
    public void shelfMenuAndItsPopupsShowTheirWords() throws Exception {
        BookShelfFragment shelf = shelf(open());
        // The sort-list icon has an image loaded, not just an empty ImageView.
        assertTrue(((ImageView) shelf.getView().findViewById(R.id.fg_book_shelf_sort_list)).getDrawable() != null);
        shelf.getView().findViewById(R.id.fg_book_shelf_sort_list).performClick();
        // Exactly these two entries, in this order.
        assertEquals(List.of("编辑", "导入书籍"), popupTexts(shelf));
        popupClick(shelf, R.id.popup_book_sort_tv_sort_import_book);
        assertTrue(popupTexts(shelf).containsAll(List.of("导入本机书籍", "从云书架导入", "WiFi传书")));
    }

    private static List<String> popupTexts(BookShelfFragment shelf) throws Exception {
        // Every child of the popup's content view is cast to TextView, so this only fits the
        // text-only menus.
        ViewGroup menu = (ViewGroup) ((PopupWindow) field(shelf, "popupWindow")).getContentView();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) texts.add(((TextView) menu.getChildAt(i)).getText().toString());
        return texts;
    }

    /**
     * Valid only while the shelf tab is the current fragment; on another tab the cast fails.
     */
    private static BookShelfFragment shelf(MainActivity main) {
        return (BookShelfFragment) main.getCurrentFragment();
    }

    private static void click(BookShelfFragment shelf, int id) throws Exception {
        // Looked up in the fragment's own view tree; popup rows live elsewhere and go through
        // popupClick.
        shelf.getView().findViewById(id).performClick();
        Start.settle();
    }

    /** Shelf menu -> 导入 -> the given entry of the add popup. */
    static void addMenu(BookShelfFragment shelf, int id) throws Exception {
        // The first click opens the sort popup; the import entry then swaps in the add popup.
        shelf.getView().findViewById(R.id.fg_book_shelf_sort_list).performClick();
        popupClick(shelf, R.id.popup_book_sort_tv_sort_import_book);
        popupClick(shelf, id);
    }

    static void popupClick(BookShelfFragment shelf, int id) throws Exception {
        // The view is fetched from whichever popup is current when the call is made.
        popupView(shelf, id).performClick();
        Start.settle();
    }

    static <V extends View> V popupView(BookShelfFragment shelf, int id) throws Exception {
        // Reads the popupWindow field at each call, so a popup replaced by an earlier click is
        // picked up.
        return ((PopupWindow) field(shelf, "popupWindow")).getContentView().findViewById(id);
    }

    /** Moves the selected books to a new group through the move popup's last row and the name dialog. */
    private static void nameNewGroup(BookShelfFragment shelf, String name) throws Exception {
        click(shelf, R.id.fg_book_shelf_move);
        ListView groups = field(shelf, "groupListView");
        // The last row of the move popup's group list starts a new group.
        groups.performItemClick(null, groups.getCount() - 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
    }

    private static List<String> titles(BookShelfFragment shelf) throws Exception {
        BookShelfAdapter adapter = field(shelf, "bookAdapter");
        List<String> titles = new ArrayList<String>();
        // Groups and books both appear, groups by name; any other data type fails the BookGroup
        // cast.
        for (AdapterItem item : adapter.getItems()) {
            Object data = item.getData();
            titles.add(data instanceof Book ? ((Book) data).getBookTitle() : ((BookGroup) data).getGroupName());
        }
        return titles;
    }

    /** The titles of this test's root books (Alpha, Beta), in shelf order. */
    private static List<String> mine(BookShelfFragment shelf) throws Exception {
        List<String> mine = titles(shelf);
        // retainAll keeps shelf order and drops group names and other books, such as Gamma.
        mine.retainAll(List.of("Alpha", "Beta"));
        return mine;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Walks up the superclasses so private fields declared in a parent are found too; the most
        // derived declaration wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked: a wrong target type fails at the caller's assignment, not
                // here.
                return (T) f.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
