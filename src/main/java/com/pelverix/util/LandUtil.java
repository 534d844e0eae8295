/*
 * Turns a landing message into an Intent and starts it. Imported-book JSON opens the reader and a
 * store book id opens the detail page. In any other case an http or https param1 is opened in a
 * viewer.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.Book;
import com.pelverix.model.MsgLandModel;

/**
 * 处理落地消息(推送、闪屏、活动点击后要去的地方)。
 */
public class LandUtil {

    /** 导入的书，param1 为书的 JSON */
    public static final int LAND_OPEN_BOOK = 100;
    /** 书城的书(闪屏、活动广告)，param1 为书的 id，打开详情页 */
    public static final int LAND_BOOK_DETAILS = 1;

    public static void handleLand(Context context, MsgLandModel land) {
        if (context == null || land == null) {
            return;
        }
        try {
            Intent intent = null;
            String param1 = land.getParam1();
            // Type 100 never falls through to the URL branch, even when param1 is empty or parsing
            // yields no book.
            if (land.getLandType() == LAND_OPEN_BOOK) {
                if (param1 != null && param1.length() > 0) {
                    Book book = new Gson().fromJson(param1, Book.class);
                    if (book != null) {
                        intent = BookReadingActivityNew.createIntent(context, book);
                    }
                }
            } else if (land.getLandType() == LAND_BOOK_DETAILS && param1 != null && param1.length() > 0) {
                // param2 is passed on as given, and the source is tagged "land".
                intent = BookDetailsActivity.createIntent(context, param1, land.getParam2(), "land");
            } else if (param1 != null && (param1.startsWith("http://") || param1.startsWith("https://"))) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
            }
            if (intent != null) {
                // Starting an activity from a non-Activity context, such as a service, requires a
                // new task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Bad JSON or a missing target activity is logged and swallowed, so the caller never
            // sees an exception.
            Log.w("LandUtil", "handleLand failed", e);
        }
    }
}
