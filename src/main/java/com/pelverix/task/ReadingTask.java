/*
 * Holds per-session reading counters in static fields guarded by the class lock: reset stamps the
 * session start with the current time and zeroes the count, and onChapterLoaded increments it.
 */
package com.pelverix.task;

/**
 * 一次阅读会话的状态：打开阅读界面时重置
 */
public class ReadingTask {
    /**
     * Stays 0 until reset is first called.
     */
    private static long sessionStart = 0;
    private static int loadCount = 0;

    public static synchronized void reset() {
        sessionStart = System.currentTimeMillis();
        loadCount = 0;
    }

    static synchronized void onChapterLoaded() {
        loadCount++;
    }

    public static synchronized long getSessionStart() {
        return sessionStart;
    }

    public static synchronized int getLoadCount() {
        return loadCount;
    }
}
