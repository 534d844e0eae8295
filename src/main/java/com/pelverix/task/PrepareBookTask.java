/*
 * Seeds the shelf with recommended books for a reading hobby. start runs onPreRun on the calling
 * thread, runs prepare on a new worker thread, then posts onPostRun and onComplete to the main
 * looper. onComplete runs even if onPostRun throws, and a failing prepare is only logged. prepare
 * does nothing when books were already prepared, unless setForce(true) was called.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.UserManager;

import java.util.List;

import roboguice.RoboGuice;

/**
 * 首次使用时按阅读偏好准备书架上的书：取推荐书并放入书架根目录，完成后记下已准备。
 * onPreRun 在启动线程，onPostRun 与 onComplete 在主线程回调。
 */
public class PrepareBookTask {
    private final int hobby;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Inject
    BookDao bookDao;
    private boolean force = false;
    /**
     * Written only on the worker thread. Read it from onPostRun or onComplete, which are posted
     * after prepare has finished.
     */
    private int count = 0;

    public PrepareBookTask(int hobby) {
        this.hobby = hobby;
        Context context = SupperApplication.getAppContext();
        if (context != null) {
            try {
                // An injection failure is only logged and leaves bookDao null. In that case
                // prepare saves nothing but still marks the books as prepared.
                RoboGuice.getInjector(context).injectMembers(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getCount() {
        return count;
    }

    protected void onPreRun() {
    }

    protected void onPostRun() throws RuntimeException {
    }

    protected void onComplete() {
    }

    public void start() {
        onPreRun();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onPostRun();
                        } finally {
                            onComplete();
                        }
                    }
                });
            }
        }, "PrepareBookTask").start();
    }

    protected void prepare() throws Exception {
        if (!force && UserManager.isBookPrepared()) {
            return;
        }
        List<Book> books = TaskApi.get().fetch("/Book/GetPrepareBooks",
                TaskApi.params("hobby", String.valueOf(hobby)), new TypeToken<List<Book>>() {
                }.getType());
        if (books != null && bookDao != null) {
            for (Book b : books) {
                // Null books, books without an ID, and books already in the database are skipped.
                // A forced rerun therefore adds only books that are new.
                if (b == null || b.getBookID() == null || bookDao.findBook(b.getBookID()) != null) {
                    continue;
                }
                b.setGroupId(0);
                b.setDownloadTime(System.currentTimeMillis());
                bookDao.saveBook(b);
                count++;
            }
        }
        // Reached only when the fetch did not throw. A failed request leaves the flag unset, so
        // the next start tries again.
        UserManager.setBookPrepared(true);
    }
}
