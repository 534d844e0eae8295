// Stand-in for the maker's SDK: the main-thread handler and worker pool shared by tasks.
package com.core.sdk.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTask
{
    private static Handler taskHandler;
    private static ExecutorService executor;

    /** A Handler on the main Looper: work posted to it runs on the main thread. */
    public static synchronized Handler getTaskHandler()
    {
        if (taskHandler == null)
            taskHandler = new Handler(Looper.getMainLooper());
        return taskHandler;
    }

    /** The worker pool for background work. */
    public static synchronized ExecutorService getExecutor()
    {
        if (executor == null)
        {
            final AtomicInteger n = new AtomicInteger();
            executor = Executors.newCachedThreadPool(new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r, "sdk-task-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    /** Runs the work on a worker thread. */
    public static void runInBackground(Runnable r)
    {
        getExecutor().execute(r);
    }

    /** Runs the work on the main thread (posted, so it runs when the main looper next turns). */
    public static void runOnUi(Runnable r)
    {
        getTaskHandler().post(r);
    }
}
