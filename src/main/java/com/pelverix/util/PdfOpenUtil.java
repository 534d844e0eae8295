/*
 * Hands a book file to an installed app that handles application/pdf through an ACTION_VIEW
 * intent, and shows a toast when no app can take it.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelverix.model.Book;

import org.osgi.framework.BundleContext;

import java.io.File;

/**
 * 用系统中能看 PDF 的应用打开书籍文件。
 */
public class PdfOpenUtil {

    public static void open(Context context, Book book) {
        open(context, null, PathUtil.getBookFilePath(book), book);
    }

    /** bundleContext 为插件框架的系统上下文，可为 null */
    public static void open(Context context, BundleContext bundleContext, String filePath, Book book) {
        if (context == null || filePath == null || filePath.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses a file Uri for the local path, and the read grant lets the receiving app open it.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A non-Activity context needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When no app can handle the intent, the exception becomes this toast.
            com.core.sdk.utils.ToastUtil.show(context, "没有可以打开PDF的应用");
        }
    }

    public static void openBook(Context context, Book book) {
        open(context, book);
    }
}
