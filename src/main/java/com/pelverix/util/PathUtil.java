/*
 * Builds the app's storage paths under the files directory, creating each folder when it is first
 * requested. Also keeps a one-byte purchase flag file for each book next to that book's chapter
 * files. Every path goes through dir, which uses the JVM temp directory when no application
 * instance exists and returns folders ending in a slash, so callers append file names directly.
 */
package com.pelverix.util;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 应用目录：都在应用的 files 目录下，目录路径以 "/" 结尾。
 */
public class PathUtil {

    /** 应用的发布类型 */
    public enum AppType {
        shuxiang, collect_all, market_other
    }

    /** 数据库备份文件 */
    public static final String BACKUP_DB_FILE = dir("backup") + "pelverix.db.bak";

    public static AppType getAppType() {
        // Returns the same constant on every call.
        return AppType.shuxiang;
    }

    private static String dir(String name) {
        Context context = SupperApplication.getInstance();
        File root = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        // An empty name gives the root folder itself.
        File d = name.length() == 0 ? root : new File(root, name);
        // mkdirs also creates missing parent folders, as needed for chapters/<bookId>.
        if (!d.exists()) {
            d.mkdirs();
        }
        return d.getAbsolutePath() + "/";
    }

    public static String getDataDir() {
        return dir("data");
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    /** 待恢复的书籍备份文件：存在时启动后提示恢复 */
    public static String getBackupPath() {
        return dir("backup") + "restore.db";
    }

    public static String getBookListCacheDir() {
        return dir("booklist");
    }

    /** The JSON file caching the header adverts (AdvertLocationTask). */
    public static String getAdvertCachePath() {
        return dir("advert") + "advert.json";
    }

    public static String getImageSavePath(String fileName) {
        return dir("images") + (fileName == null ? "" : fileName);
    }

    public static String getBooksDir() {
        return dir("books");
    }

    /** 书籍文件：导入的书用其原路径，下载的书在 books 目录下 */
    public static String getBookFilePath(Book book) {
        if (book == null) {
            return "";
        }
        String url = book.getBookURL();
        // An imported book's URL is a local path and is returned as it is.
        if (book.isImportedBook() && url != null && url.length() > 0) {
            return url;
        }
        String suffix = IOUtil.getFileSuffix(url);
        // When the URL gives no suffix, a dot plus the lowercased format is used: id 42 with
        // format "TXT" gives .../books/42.txt.
        if (suffix.length() == 0 && book.getBookFormat() != null && book.getBookFormat().length() > 0) {
            suffix = "." + book.getBookFormat().toLowerCase();
        }
        return getBooksDir() + book.getBookID() + suffix;
    }

    /** 书籍内容的密钥：其值被隐藏，这里只是占位。 */
    public static String getBookKey(Book book) {
        return "";
    }

    /** 在线书籍某章节的本地文件 */
    public static String getChapterPath(String bookId, String chapterId) {
        // Creates the chapters/<bookId> folder as a side effect of building the path.
        return dir("chapters/" + bookId) + chapterId + ".txt";
    }

    public static String getChapterFilePath(String bookId, String chapterId) {
        return getChapterPath(bookId, chapterId);
    }

    public static String getBuyFlagPath(String bookId) {
        return dir("chapters/" + bookId) + "buy.flag";
    }

    /** 读取整本购买标记；文件不存在或读不出时为 false */
    public static boolean readBuyFlag(String bookId) {
        File f = new File(getBuyFlagPath(bookId));
        if (!f.exists()) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // Only a first byte of '1' counts as true; an empty file reads -1 and gives false.
            return in.read() == '1';
        } catch (Exception e) {
            return false;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    public static void saveBuyFlag(String bookId, boolean flag) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getBuyFlagPath(bookId));
            // Writes one byte, replacing any earlier flag; failures are printed and otherwise
            // ignored.
            out.write(flag ? '1' : '0');
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(out);
        }
    }
}
