/*
 * Works out which chapters of one book the current user has bought and returns their ids as the
 * keys of a map with empty values. loadBoughtIds asks the server only in load_by_auto mode with a
 * logged-in user, and writes a non-null reply to a per-user JSON file; otherwise it reads that
 * file. The list then goes into ChapterInfoCache: in auto mode it replaces the cached bought set,
 * and in file mode it is added to it.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.task.TaskApi;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 读取一本书已购买的章节，结果为 章节ID -> "" 的表。
 * load_by_auto 先问服务器（成功后写入本地文件），其结果替换缓存；load_by_file 只读本地文件。
 */
public class BuyHistoryLoadTask extends BaseTask {
    protected final String bookId;
    protected final Request_Type_For_Buyed_List type;

    public BuyHistoryLoadTask(Context context, String bookId, Request_Type_For_Buyed_List type) {
        super(context);
        this.bookId = bookId;
        // A null type is treated as load_by_auto.
        this.type = type == null ? Request_Type_For_Buyed_List.load_by_auto : type;
    }

    /**
     * The user id and book id are lower-cased together. For example, user "U1" and book "B2" give
     * the data dir plus "buyed_u1_b2.json"; with no saved user the name becomes "buyed__b2.json".
     */
    static String historyPath(String bookId) {
        // one history per account: another account owns none of these chapters
        return PathUtil.getDataDir() + "buyed_" + StringUtil.toLowerCase(TaskApi.currentUserId() + "_" + bookId) + ".json";
    }

    /** 已购买章节 ID 列表 */
    public static List<String> loadBoughtIds(String bookId, Request_Type_For_Buyed_List type) throws Exception {
        List<String> ids = null;
        // currentUserId is empty when no user is saved, so guests skip the server and only read
        // the file. An exception thrown by fetch is not caught here, so it ends the call without
        // reading the file.
        if (type == Request_Type_For_Buyed_List.load_by_auto && TaskApi.currentUserId().length() > 0) {
            ids = TaskApi.get().fetch("/Book/GetBuyedChapterList", TaskApi.params("bookId", bookId),
                    new TypeToken<List<String>>() {
                    }.getType());
            if (ids != null) {
                try {
                    // A failed file write is only printed, and the server list is still used.
                    FileUtil.saveTextToFilePath(historyPath(bookId), GsonUtil.getGson().toJson(ids));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This is reached in file mode, without a user, or when the server returned null. A
        // missing or unreadable file leaves ids null.
        if (ids == null) {
            try {
                String json = FileUtil.getTextByFilePath(historyPath(bookId));
                if (StringUtil.isNotEmpty(json)) {
                    ids = GsonUtil.getGson().fromJson(json, new TypeToken<List<String>>() {
                    }.getType());
                }
            } catch (Exception e) {
                // No local history yet.
            }
        }
        // An empty list still reaches the cache, so in auto mode it empties the book's bought set.
        if (ids == null) {
            ids = new ArrayList<String>();
        }
        if (type == Request_Type_For_Buyed_List.load_by_auto) {
            ChapterInfoCache.saveBoughtIds(ids, bookId);
        } else {
            ChapterInfoCache.saveChapterInfos(ids, bookId);
        }
        return ids;
    }

    @Override
    protected Object execute() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        // Only the keys matter, so duplicate ids collapse into one entry.
        for (String id : loadBoughtIds(bookId, type)) {
            map.put(id, "");
        }
        return map;
    }

    @Override
    protected boolean shouldShowDialog() {
        // Delegates to isShowLoading, so a subclass can turn the dialog off with one override.
        return isShowLoading();
    }

    protected boolean isShowLoading() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((HashMap<String, String>) result);
    }

    protected void onSuccess(HashMap<String, String> bought) throws Exception {
        super.onSuccess(bought);
    }

    public String getBookId() {
        return bookId;
    }
}
