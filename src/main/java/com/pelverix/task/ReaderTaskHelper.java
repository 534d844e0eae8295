/*
 * Keeps a shared set of in-flight reader load tasks so they can all be cancelled at once; add and
 * remove are package-private, so only classes in this package can register or unregister a task.
 */
package com.pelverix.task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录正在运行的阅读载入任务，阅读界面关闭时全部取消
 */
public class ReaderTaskHelper {
    private static final Set<ReaderAsyncTask> running = Collections.synchronizedSet(new HashSet<ReaderAsyncTask>());

    static void add(ReaderAsyncTask task) {
        running.add(task);
    }

    static void remove(ReaderAsyncTask task) {
        running.remove(task);
    }

    public static void cancelAll() {
        // Iterating a synchronized set needs its lock held by hand, or a concurrent add or remove
        // during the loop could throw ConcurrentModificationException.
        synchronized (running) {
            for (ReaderAsyncTask task : running) {
                task.cancel();
            }
            running.clear();
        }
    }
}
