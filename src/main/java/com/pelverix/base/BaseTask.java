/*
 * Runs one unit of background work with main-thread callbacks around it. start(), or
 * execute(Object...), moves to the main thread, shows an optional progress dialog and calls
 * onPreExecute. The body execute() then runs on a shared cached thread pool, and its result or
 * exception is posted back to the main thread. There finish() routes it to onSuccess or
 * onException, then always dismisses the dialog and calls onFinally. The volatile cancelled flag
 * is the only state read across threads; cancel() does not stop execute(), it only suppresses the
 * success and failure callbacks.
 */
package com.pelverix.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.exception.ServerException;
import com.pelverix.model.Coupon;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.RoboGuice;

/**
 * 后台任务：execute() 在工作线程执行，onPreExecute/onSuccess/onException/onFinally 在主线程回调。
 * 用 start() 或从外部用 execute() 启动。子类的 @Inject 字段在构造时注入。T 为结果类型(不写时为 Object)。
 */
public abstract class BaseTask<T> {

    private static final String TAG = "BaseTask";
    /**
     * Shared by every task; a cached pool creates threads on demand and reuses idle ones, so tasks
     * run in parallel with no fixed limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    /**
     * Bound to the main looper so posted callbacks run on the UI thread, whichever thread built
     * the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;
    private volatile boolean cancelled = false;

    public BaseTask(Context context) {
        this.context = context;
        if (context != null) {
            try {
                // A failed injection is logged and swallowed, so the task is still built, with its
                // injected fields left unset.
                RoboGuice.getInjector(context).injectMembers(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "inject failed: " + getClass().getName(), e);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /** 在工作线程中执行的任务体，返回值交给 onSuccess */
    protected abstract Object execute() throws Exception;

    /** 执行期间是否显示一个进度框(context 为 Activity 时) */
    protected boolean shouldShowDialog() {
        return false;
    }

    protected void onPreExecute() throws Exception {
    }

    /** 成功；结果为 null 或 Coupon 时再交给 onSuccess(Coupon) */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void onSuccess(T result) throws Exception {
        // Null or Coupon results are forwarded through a raw-type call so the Coupon overload is
        // picked; any other result type reaches nothing unless a subclass overrides this method.
        if (result == null || result instanceof Coupon) {
            ((BaseTask) this).onSuccess((Coupon) result);
        }
    }

    protected void onSuccess(Coupon coupon) throws Exception {
    }

    /** 记录异常；任务为界面而跑且异常带话时，提示给用户 */
    protected void onException(Exception e) throws RuntimeException {
        Log.w(TAG, getClass().getName() + " failed", e);
        showError(context, e);
    }

    /** 在界面上提示异常的话：服务器的原话，连接失败为"网络无法连接"；调用名和英文异常文字不提示 */
    public static void showError(Context context, Exception e) {
        // A ServerException gives its server message, any other exception gives getMessage(); a
        // null exception yields null, and nothing is shown.
        String msg = e instanceof ServerException ? ((ServerException) e).getErrorMessage() : e == null ? null : e.getMessage();
        // Connection failures replace that text, whether the IOException is thrown directly or is
        // the wrapped cause.
        if (e instanceof IOException || e != null && e.getCause() instanceof IOException) {
            msg = "网络无法连接";
        }
        // Shown only on an Activity and only if the text contains a CJK ideograph in
        // U+4E00–U+9FA5; e.g. IllegalStateException("bad state") is logged by onException but
        // never toasted, while any IOException gets the fixed network text and is toasted.
        if (context instanceof Activity && msg != null && msg.matches("(?s).*[\\u4e00-\\u9fa5].*")) {
            ToastUtil.show(context, msg);
        }
    }

    protected void onFinally() throws RuntimeException {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** 从外部启动任务，同 start()；无参的 execute() 是任务体，只在子类和同包中可见 */
    public final void execute(Object... params) {
        start();
    }

    /** 启动任务 */
    public void start() {
        // On the main thread begin() runs at once, so the dialog and onPreExecute happen before
        // start() returns; from another thread they wait for the next main-loop turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            begin();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    begin();
                }
            });
        }
    }

    private void begin() {
        try {
            showDialog();
            onPreExecute();
        } catch (final Exception e) {
            // A failing onPreExecute skips execute() entirely but still goes through finish, so
            // onException, dialog dismissal and onFinally run.
            finish(null, e);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    result = execute();
                } catch (Exception e) {
                    error = e;
                }
                final Object r = result;
                final Exception err = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(r, err);
                    }
                });
            }
        });
    }

    private void finish(Object result, Exception error) {
        try {
            // A cancelled task still dismisses its dialog and calls onFinally; only the outcome
            // callbacks are skipped.
            if (!cancelled) {
                if (error == null) {
                    try {
                        @SuppressWarnings("unchecked")
                        T r = (T) result;
                        onSuccess(r);
                    } catch (Exception e) {
                        // An exception thrown by onSuccess is handled by onException like a
                        // failure of execute().
                        onException(e);
                    }
                } else {
                    onException(error);
                }
            }
        } finally {
            // Runs even if onException throws, before that exception propagates on the main
            // thread.
            dismissDialog();
            onFinally();
        }
    }

    private void showDialog() {
        if (shouldShowDialog() && context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                // Indeterminate and not cancelable by the user, so it closes only through
                // dismissDialog().
                dialog = ProgressDialog.show(context, null, "加载中...", true, false);
            } catch (Exception e) {
                dialog = null;
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }
}
