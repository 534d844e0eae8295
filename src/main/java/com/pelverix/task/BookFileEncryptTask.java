/*
 * Ensures a read record exists for a book, then writes a ciphered copy of each of its files.
 * encryptBookFiles first looks up the book's ReadRecord, creating and saving one at chapter, page
 * and progress zero if absent. It then requires the book URL to end in ".ylpdf" and a key of at
 * least 16 characters, and asks BookFileManager for the file paths. For each path it reads the
 * bytes, applies CryptoUtil.applyCipher with the first 16 key characters and writes the result
 * beside the original with a ".dcpt" suffix. The record and the paths remain readable through the
 * getters after execute.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.BookFileManager;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import api.BookCacheService;
import crypto.CryptoUtil;

/**
 * 书籍加密与数据库记录
 */
public class BookFileEncryptTask extends BaseTask {
    private List<String> bookFilePaths;
    /**
     * Appended to each source path to name its output, e.g. "a/1.ylpdf" becomes "a/1.ylpdf.dcpt".
     */
    private static final String DCPT_SUFFIX = ".dcpt";
    @Inject
    ReadRecordDao readRecordDao;
    @Inject
    BookCacheService bookService;
    private Book book = null;
    private ReadRecord readRecord = null;
    private BookFileManager bookFileManager;

    public BookFileEncryptTask(Context context, Book book, BookFileManager bookFileManager) {
        super(context);
        this.book = book;
        this.bookFileManager = bookFileManager;
    }

    protected Boolean encryptBookFiles() throws Exception {
        // Declared outside the loop; each iteration reassigns it, and the finally block closes the
        // stream opened in that iteration.
        BufferedInputStream input = null;
        //获取或生成读取记录
        try {
            // Record handling is best effort: an error here is only printed and does not stop the
            // file processing below.
            readRecord = readRecordDao.getReadRecord(book.getBookID());
            if (readRecord == null) {
                readRecord = ReadRecord.newInstance(book.getBookID());//首次加一本书
                readRecord.setBookId(book.getBookID());
                readRecord.setChapterIndex(0);
                readRecord.setProgress(0f);
                readRecord.setPageIndex(0);
                String nowTime = DateUtil.formatDate(System.currentTimeMillis(),
                        "yyyy-MM-dd HH:mm:ss");
                readRecord.setUpdateTime(nowTime);
                readRecordDao.saveReadRecord(readRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The suffix check is made on the book URL, not on the paths returned below, and compares
        // in lowercase, so ".YLPDF" also passes.
        String fileSuffix = IOUtil.getFileSuffix(book.getBookURL());
        if (fileSuffix == null || fileSuffix.trim().length() == 0) {
            throw new Exception("文件名不合法,fileName=" + book.getBookURL());
        }
        if (!StringUtil.toLowerCase(fileSuffix).trim().endsWith(".ylpdf")) {
            throw new Exception("不支持该书籍...");
        }
        String key = PathUtil.getBookKey(book);

        // Only the first 16 characters are used as the key, so shorter keys are rejected up front.
        if (key == null || key.trim().length() < 16) {
            throw new Exception("文件key丢失");
        }

        bookFilePaths = bookFileManager.getBookFilePaths(book);

        for (String path : bookFilePaths) {
            BufferedOutputStream output = null;
            try {
                input = new BufferedInputStream(new FileInputStream(path));

                // The file is read into one buffer sized from available(), and the cipher works on
                // that buffer in place.
                int maxSize = input.available();
                byte[] bytes = new byte[maxSize];
                int readSize = input.read(bytes, 0, maxSize);

                CryptoUtil.applyCipher(bytes, key.substring(0, 16));

                output = new BufferedOutputStream(new FileOutputStream(
                        path + DCPT_SUFFIX));
                // Only readSize bytes are written, so an output is never longer than what was
                // read.
                output.write(bytes, 0, readSize);
                output.flush();
            } finally {
                // Both streams are closed for each file even when a read, cipher or write throws;
                // the exception still propagates and stops the remaining files.
                closeQuietly(output);
                closeQuietly(input);
            }

        }
        // Reaching here means every path was processed; failures surface as exceptions, never as
        // false.
        return true;
    }

    @Override
    protected Object execute() throws Exception {
        return encryptBookFiles();
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public List<String> getBookFilePaths() {
        return bookFilePaths;
    }

    /**
     * Close failures are printed and ignored so they cannot replace an exception from the copy.
     */
    private void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
