/*
 * Downloads online chapter text into per-chapter files on one background thread. The four public
 * entry points all call enqueue(). enqueue() drops incomplete requests and any book/chapter pair
 * that is already waiting or running, then submits downloadNow() to a single-thread executor,
 * which runs the chapters in submission order. downloadNow() can also be called directly to
 * download a chapter synchronously.
 */
package com.pelverix.task;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线章节下载队列：章节内容由服务器给出（未购买的收费章节服务器不给内容），写入章节文件。
 * 发送者与监听参数只为兼容调用方，下载结果以章节文件为准。
 */
public class ChapterDownloadTask {
    /**
     * A single worker thread is shared by every call, so queued chapters download one after
     * another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds "bookId/chapterId" keys for chapters that are waiting or running. The set is
     * synchronized because callers add from any thread and the worker removes.
     */
    private static final Set<String> queued = Collections.synchronizedSet(new HashSet<String>());

    public static void addToDownload(Object sender, Object watcher, OnLineChapterInfo info, String userId, String bookId) {
        enqueue(info, userId, bookId);
    }

    public static void download(Object sender, Object watcher, OnLineChapterInfo info, String userId, String bookId) {
        enqueue(info, userId, bookId);
    }

    public static void start(Object sender, Object watcher, OnLineChapterInfo info, String userId, String bookId) {
        enqueue(info, userId, bookId);
    }

    public static void startDownload(Object sender, Object watcher, OnLineChapterInfo info, String userId, String bookId) {
        enqueue(info, userId, bookId);
    }

    /**
     * True only while that chapter is waiting or being fetched; a finished chapter no longer
     * counts.
     */
    public static boolean isQueued(String bookId, String chapterId) {
        return queued.contains(bookId + "/" + chapterId);
    }

    private static void enqueue(final OnLineChapterInfo info, final String userId, final String bookId) {
        // A request without a chapter ID or book ID is dropped silently.
        if (info == null || StringUtil.isEmpty(info.getId()) || StringUtil.isEmpty(bookId)) {
            return;
        }
        final String key = bookId + "/" + info.getId();
        // add() returns false when the key is already present, so a repeat request made before the
        // first one ends is ignored.
        if (!queued.add(key)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadNow(info, userId, bookId);
                } catch (Exception e) {
                    // Errors are printed and not rethrown.
                    e.printStackTrace();
                } finally {
                    // The key is removed in finally so that a failed chapter can be queued again.
                    queued.remove(key);
                }
            }
        });
    }

    /** 同步下载一章；文件已存在（大于 10 字节）时不再下载 */
    public static boolean downloadNow(OnLineChapterInfo info, String userId, String bookId) throws Exception {
        String path = PathUtil.getChapterPath(bookId, info.getId());
        File f = new File(path);
        // Shorter files, including empty ones, are downloaded again and overwritten.
        if (f.isFile() && f.length() > 10) {
            return true;
        }
        OnLineChapterContent content = TaskApi.get().fetch("/Book/GetChapterContent",
                TaskApi.params("userId", userId, "bookId", bookId, "chapterId", info.getId()),
                new TypeToken<OnLineChapterContent>() {
                }.getType());
        // Missing or empty content leaves any existing file untouched and returns false.
        if (content == null || content.getContent() == null || content.getContent().length() == 0) {
            return false;
        }
        IOUtil.saveFileForText(path, content.getContent());
        return true;
    }
}
