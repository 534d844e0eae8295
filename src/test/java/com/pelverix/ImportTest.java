package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.pelverix.activity.DataLineUploadActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.UserUploadActivity;
import com.pelverix.core.BookFileManager;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.task.BookFileEncryptTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import roboguice.RoboGuice;
import server.BackendServer;

/** Import and upload of book files (J31–J35). */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void fileBrowserImportsOnlyBookFilesToTheShelf() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "books/alpha.txt"), 12 * 1024);
        write(new File(root, "books/beta.epub"), 12 * 1024);
        write(new File(root, "books/tiny.txt"), 100);
        write(new File(root, "books/gamma.doc"), 12 * 1024);
        Activity fb = CatalogTest.open(FileBrowserActivity.createIntent(main, 0));
        List<String> texts = Start.visibleTexts(fb);
        assertTrue(texts.containsAll(List.of("alpha.txt", "beta.epub")));
        assertFalse(texts.contains("tiny.txt") || texts.contains("gamma.doc"));
        CatalogTest.click(fb, "alpha.txt");
        CatalogTest.click(fb, "beta.epub");
        CatalogTest.click(fb, "导入书架(2)");
        Start.settle();
        assertTrue(shelfTitles().containsAll(List.of("alpha", "beta")));
        assertFalse(shelfTitles().contains("tiny"));
    }

    @Test
    public void wifiUploadPutsBookOnShelfAndRemovalTakesItOff() throws Exception {
        MainActivity main = (MainActivity) Start.launch().get(2);
        BookShelfFragment shelf = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShelfFragment) shelf = (BookShelfFragment) f;
        }
        WifiUploadService.start(shelf, main);
        Start.settle();
        String url = WifiUploadService.getUrl();
        assertNotNull(url);
        http(url + "upload?name=wifibook.txt", new byte[20 * 1024]);
        assertTrue(shelfTitles().contains("wifibook"));
        http(url + "delete?name=wifibook.txt", new byte[0]);
        assertFalse(shelfTitles().contains("wifibook"));
        WifiUploadService.stop(main);
    }

    /** Titles of the shelf's rows in the app's database. */
    private List<String> shelfTitles() {
        List<String> titles = new java.util.ArrayList<String>();
        for (Book b : RoboGuice.getInjector(ctx).getInstance(com.pelverix.db.BookDao.class).findAllBooks()) {
            titles.add(b.getBookTitle());
        }
        return titles;
    }

    /** Posts from another thread while the main looper runs the service's callbacks. */
    private static void http(String url, byte[] body) throws Exception {
        CompletableFuture<Integer> code = CompletableFuture.supplyAsync(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
                return c.getResponseCode();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        while (!code.isDone()) Start.settle();
        assertEquals(200, (int) code.get());
        Start.settle();
    }

    @Test
    public void dataLineTutorialShowsBookOrFontSteps() throws Exception {
        List<String> book = Start.visibleTexts(CatalogTest.open(DataLineUploadActivity.createBookImportIntent(ctx)));
        assertTrue(book.contains("第四步:"));
        List<String> font = Start.visibleTexts(CatalogTest.open(DataLineUploadActivity.createFontImportIntent(ctx)));
        assertTrue(font.contains("第三步:"));
        assertFalse(font.contains("第四步:"));
    }

    @Test
    public void encryptTaskRecordsTheBookAndRefusesWithoutItsKey() throws Exception {
        File f = write(new File(ctx.getFilesDir(), "pack/one.ylpdf"), 64);
        Book book = new Book();
        book.setBookID("pack1");
        book.setBookURL(f.getAbsolutePath());
        final Exception[] failure = new Exception[1];
        new BookFileEncryptTask(ctx, book, new BookFileManager()) {
            @Override
            protected void onException(Exception e) {
                failure[0] = e;
            }
        }.execute();
        for (int i = 0; i < 10 && failure[0] == null; i++) Start.settle();
        // the book key is a hidden value here: the task stops before any cipher runs
        assertEquals("文件key丢失", failure[0].getMessage());
        assertNotNull(RoboGuice.getInjector(ctx).getInstance(ReadRecordDao.class).getReadRecord("pack1"));
        assertFalse(new File(f.getPath() + ".dcpt").exists());
    }

    @Test
    public void myUploadsListAndSearch() throws Exception {
        User user = CommunityTest.login("1390077" + (System.nanoTime() % 10000));
        BackendServer.store().books.get("b105").uploaderId = user.getUserID();
        Activity a = CatalogTest.open(UserUploadActivity.createIntent(ctx, 1));
        assertTrue(Start.visibleTexts(a).containsAll(List.of("共1本", "长安月下")));
    }
}
