/*
 * Checks the ways book files reach the app: the local file browser, the Wi-Fi upload HTTP service,
 * the data-line tutorial, the book encryption task and the user's uploads list. Each test starts
 * from Start.prepare(), and the launched MainActivity is item 2 of Start.launch(). The shelf
 * fragment is found through the fragment manager, and its rows are read from the adapter's private
 * field by reflection. The http helper sends requests from a worker thread while the test thread
 * keeps settling the main looper, because the upload service's callbacks need that looper to run
 * before a reply comes back.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import com.pelverix.activity.DataLineUploadActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.BookShelfAdapter;
import com.pelverix.core.BookFileManager;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.FontStyle;
import com.pelverix.model.User;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.task.BookFileEncryptTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import recycler.AdapterItem;
import roboguice.RoboGuice;
import server.BackendServer;

/** Import and upload of book files (J31–J35). */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * Application context shared by every test for system services, DAOs and file locations.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Start.prepare();
    }

    /**
     * Creates missing parent folders, then writes size zero bytes; only the size matters to the
     * checks. Returns the same file so a call can be used inline.
     */
    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void fileBrowserImportsOnlyBookFilesToTheShelf() throws Exception {
        // Saved before launch so the shelf's row 0 is this group; entering it first makes the
        // imported books land inside it.
        RoboGuice.getInjector(ctx).getInstance(BookDao.class).saveGroup(new BookGroup("Novels"));
        MainActivity main = (MainActivity) Start.launch().get(2);
        shelf(main).onItemClick(null, null, 0); // into the group: the books land there
        Start.settle();
        File root = Environment.getExternalStorageDirectory();
        // Two 12 KB book files are expected in the browser; the 100-byte txt is expected to be
        // left out for its size, the doc for its type.
        write(new File(root, "books/alpha.txt"), 12 * 1024);
        write(new File(root, "books/beta.epub"), 12 * 1024);
        write(new File(root, "books/tiny.txt"), 100);
        write(new File(root, "books/gamma.doc"), 12 * 1024);
        ShelfTest.addMenu(shelf(main), R.id.popup_book_shelf_add_import_local);
        Activity fb = VipTest.open(shadowOf(main).getNextStartedActivity());
        List<String> texts = Start.visibleTexts(fb);
        assertTrue(texts.containsAll(List.of("alpha.txt", "beta.epub")));
        assertFalse(texts.contains("tiny.txt") || texts.contains("gamma.doc"));
        WalletTest.click(fb, "alpha.txt");
        WalletTest.click(fb, "beta.epub");
        // The button label carries the number of selected files, here 2.
        WalletTest.click(fb, "导入书架(2)");
        Start.settle();
        assertTrue(Start.visibleTexts(fb).contains("已导入")); // imported files are locked in the list
        assertTrue(shelfTitles(main).containsAll(List.of("alpha", "beta")));
        assertFalse(shelfTitles(main).contains("tiny"));
    }

    @Test
    public void wifiUploadPutsBookOnShelfAndRemovalTakesItOff() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        BookShelfFragment shelf = shelf(main);
        // An active Wi-Fi network with a known address makes the add menu open the Wi-Fi upload
        // popup; without it the data-line popup opens instead, as the test at 349 shows.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("192.168.1.23"));
        shadowOf(ctx.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ShelfTest.addMenu(shelf, R.id.popup_book_shelf_add_wifi_upload_2);
        String url = "http://127.0.0.1:" + WifiUploadService.getPort() + "/"; // all interfaces: loopback too
        // The popup shows the Wi-Fi address with the service port, while the requests below go to
        // loopback on the same port.
        assertEquals("http://192.168.1.23:" + WifiUploadService.getPort() + "/", ((TextView) ShelfTest.popupView(shelf, R.id.popup_upload_wifi_tv_address)).getText().toString());
        // A non-null body makes the helper POST; the file name travels in the query string.
        http(url + "upload?name=wifibook.txt", new byte[20 * 1024]);
        assertTrue(shelfTitles(main).contains("wifibook"));
        // The refusal comes back as response text, which the helper reads from the error stream
        // when the status is 400 or above.
        assertTrue(http(url + "upload?name=report.docx", new byte[20 * 1024]).contains("只能上传书籍(txt、epub、pdf、ebk2、umd、mobi)或字体(ttf、otf、ttc)文件")); // refused in words: not a book or font
        assertFalse(shelfTitles(main).contains("report"));
        assertTrue(http(url + "files", null).contains("wifibook.txt")); // the page's book list
        // An empty array still counts as a body, so the delete is sent as a POST.
        http(url + "delete?name=wifibook.txt", new byte[0]);
        assertFalse(shelfTitles(main).contains("wifibook"));
        http(url + "upload?name=wifi.ttf", new byte[20 * 1024]); // a font goes to the fonts folder, not the shelf
        assertTrue(FontStyle.getFontFile("wifi.ttf", ctx).isFile());
        assertFalse(shelfTitles(main).contains("wifi"));
        // Cancelling the popup must stop the upload service.
        ShelfTest.popupClick(shelf, R.id.popup_upload_wifi_btn_cancel);
        assertFalse(WifiUploadService.isRunning());
    }

    /**
     * Returns the first BookShelfFragment found, or null when none is attached, in which case
     * callers fail with a NullPointerException.
     */
    private static BookShelfFragment shelf(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShelfFragment) return (BookShelfFragment) f;
        }
        return null;
    }

    /** Titles of the rows the shelf tab shows. */
    private static List<String> shelfTitles(MainActivity main) throws Exception {
        List<String> titles = new java.util.ArrayList<String>();
        // Reads the fragment's private bookAdapter field; group rows and any other non-Book items
        // are skipped, so only book titles are returned.
        BookShelfAdapter adapter = ShelfTest.field(shelf(main), "bookAdapter");
        for (AdapterItem item : adapter.getItems()) {
            if (item.getData() instanceof Book) titles.add(((Book) item.getData()).getBookTitle());
        }
        return titles;
    }

    /** Sends from another thread while the main looper runs the service's callbacks (null body: GET). */
    private static String http(String url, byte[] body) throws Exception {
        // The blocking connection runs on the common pool; on the test thread it would wait for
        // service callbacks that only the main looper, driven below, can deliver.
        CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                if (body != null) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body);
                    }
                }
                // HttpURLConnection throws on getInputStream for statuses of 400 and above, so
                // those replies are read from the error stream to return the message text.
                return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
            } catch (Exception e) {
                // Wrapped so the lambda can throw; reply.get() then rethrows it as an
                // ExecutionException.
                throw new RuntimeException(e);
            }
        });
        while (!reply.isDone()) Start.settle();
        // One more settle applies shelf updates posted after the reply arrived, before the caller
        // checks the titles.
        Start.settle();
        return reply.get();
    }

    @Test
    public void dataLineTutorialShowsBookOrFontSteps() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        ShelfTest.addMenu(shelf(main), R.id.popup_book_shelf_add_wifi_upload_2); // no Wi-Fi: the data-line popup
        ShelfTest.popupClick(shelf(main), R.id.popup_upload_data_line);
        List<String> book = Start.visibleTexts(VipTest.open(shadowOf(main).getNextStartedActivity()));
        assertTrue(book.contains("第四步:"));
        // The font-import intent shows a shorter tutorial: a third step but no fourth.
        List<String> font = Start.visibleTexts(VipTest.open(DataLineUploadActivity.createFontImportIntent(ctx)));
        assertTrue(font.contains("第三步:"));
        assertFalse(font.contains("第四步:"));
    }

    @Test
    public void encryptTaskRecordsTheBookAndRefusesWithoutItsKey() throws Exception {
        File f = write(new File(ctx.getFilesDir(), "pack/one.ylpdf"), 64);
        Book book = new Book();
        book.setBookID("pack1");
        book.setBookURL(f.getAbsolutePath());
        // A one-element array lets the anonymous subclass hand the exception back to the test.
        final Exception[] failure = new Exception[1];
        new BookFileEncryptTask(ctx, book, new BookFileManager()) {
            @Override
            protected void onException(Exception e) {
                failure[0] = e;
            }
        }.execute();
        // Settles at most 10 times, stopping early once the failure arrives.
        for (int i = 0; i < 10 && failure[0] == null; i++) Start.settle();
        // the book key is a hidden value here: the task stops before any cipher runs
        assertEquals("文件key丢失", failure[0].getMessage());
        // The read record for the book exists although the task failed, and no encrypted output
        // file sits next to the source.
        assertNotNull(RoboGuice.getInjector(ctx).getInstance(ReadRecordDao.class).getReadRecord("pack1"));
        assertFalse(new File(f.getPath() + ".dcpt").exists());
    }

    @Test
    public void myUploadsListAndSearch() throws Exception {
        // Appends nanoTime modulo 10000 for a new account per run; a suffix of 4821 gives
        // "13900774821", and a smaller one gives a shorter number.
        User user = VipTest.login("1390077" + (System.nanoTime() % 10000));
        // Both books are assigned to this user in the store, so the uploads page must report two
        // books.
        BackendServer.store().books.get("b105").uploaderId = user.getUserID();
        BackendServer.store().books.get("b106").uploaderId = user.getUserID();
        MainActivity main = ShelfTest.open();
        main.openMenuDrawer();
        Start.settle();
        WalletTest.click(main, "我的上传");
        Activity a = VipTest.open(shadowOf(main).getNextStartedActivity());
        assertTrue(Start.visibleTexts(a).containsAll(List.of("共2本", "长安月下", "微光之城")));
        // Opens the search bar, types the query and runs the search; only the matching title may
        // remain visible.
        a.findViewById(R.id.act_user_upload_top_search).performClick();
        ((android.widget.EditText) a.findViewById(R.id.act_user_upload_search_edi)).setText("长安");
        a.findViewById(R.id.act_user_upload_search_iv).performClick();
        Start.settle();
        assertTrue(Start.visibleTexts(a).contains("长安月下"));
        assertFalse(Start.visibleTexts(a).contains("微光之城"));
    }
}
