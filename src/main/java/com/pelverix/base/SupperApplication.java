/*
 * Holds the application object in static state, builds the RoboGuice injector with the default
 * module and GuiceModule at start-up, and keeps a registry of open activities through weak
 * references. Every static getter returns the same instance, which is set in the constructor and
 * again in onCreate. The main activity is also put in the general registry. Each registration or
 * read of the registry first drops entries whose activity is gone, finishing or destroyed. A
 * volatile flag records whether start-up work has been done.
 */
package com.pelverix.base;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.core.sdk.core.BaseApplication;
import com.pelverix.roboguice.GuiceModule;
import com.pelverix.util.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import roboguice.RoboGuice;

/**
 * 应用入口：注册 RoboGuice 模块，保存应用实例、主界面和打开的界面。
 */
public class SupperApplication extends BaseApplication {

    /**
     * Assigned in the constructor, so the static getters already work before onCreate runs; they
     * return null only before the application object exists.
     */
    private static SupperApplication instance;
    /**
     * Volatile because it is written and read without the class lock, so a write on one thread is
     * seen by reads on others.
     */
    private static volatile boolean initialized = false;
    /**
     * Weak references, so this class does not keep the main activity or the registered activities
     * from garbage collection.
     */
    private static WeakReference<Activity> mainActivity;
    private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public SupperApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Annotation databases are switched off before the injector is created, so RoboGuice
        // builds it without them.
        RoboGuice.setUseAnnotationDatabases(false);
        RoboGuice.getOrCreateBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new GuiceModule());
        ImageLoader.init(this);
    }

    public static SupperApplication getInstance() {
        return instance;
    }

    public static SupperApplication getAppContext() {
        return instance;
    }

    public static Context getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static AccountManager getAccountManager() {
        return AccountManager.get(instance);
    }

    /** 渠道号：清单 meta-data "UMENG_CHANNEL"，没有时为 "default" */
    public static String getChannelId() {
        // Any exception, including a missing package entry or a null instance, falls back to
        // "default"; a non-string meta-data value is turned into text with String.valueOf.
        try {
            ApplicationInfo info = instance.getPackageManager().getApplicationInfo(
                    instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                return String.valueOf(meta.get("UMENG_CHANNEL"));
            }
        } catch (Exception ignored) {
        }
        return "default";
    }

    /** 其值被隐藏，这里只是占位。 */
    public static String k() {
        return "";
    }

    private static DisplayMetrics metrics() {
        return instance.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    // ---------------- 启动状态 ----------------

    public static void markInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setMainActivity(Activity activity) {
        mainActivity = activity == null ? null : new WeakReference<Activity>(activity);
        registerActivity(activity);
    }

    public static synchronized Activity getMainActivity() {
        Activity a = mainActivity == null ? null : mainActivity.get();
        // A reference that is still alive but is finishing or destroyed counts as no main
        // activity.
        if (a != null && (a.isFinishing() || a.isDestroyed())) {
            return null;
        }
        return a;
    }

    /** 主界面已经打开且还在 */
    public static boolean isMainLaunched() {
        return getMainActivity() != null;
    }

    /** 书架在主界面里，主界面在时书架已加载 */
    public static boolean isBookShelfLoaded() {
        return isMainLaunched();
    }

    // ---------------- 界面列表 ----------------

    public static synchronized void registerActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Pruning first means the duplicate check only compares against live activities. Matching
        // is by identity, so registering the same activity twice keeps one entry.
        cleanActivities();
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    public static void addActivity(Activity activity) {
        registerActivity(activity);
    }

    public static synchronized List<Activity> getActivities() {
        cleanActivities();
        List<Activity> list = new ArrayList<Activity>();
        for (WeakReference<Activity> ref : activities) {
            list.add(ref.get());
        }
        return list;
    }

    /** 关闭所有登记过的界面 */
    public static synchronized void finishAll() {
        for (Activity a : getActivities()) {
            a.finish();
        }
        activities.clear();
    }

    /**
     * Not synchronized itself; its only callers, registerActivity and getActivities, already hold
     * the class lock.
     */
    private static void cleanActivities() {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
    }
}
