/*
 * Thin wrapper over Universal-Image-Loader's singleton. init configures it once from the
 * application context. Each display call checks the ImageView and initialises the loader lazily if
 * needed. It then either sets the fallback resource for a blank URL or passes the URL to the
 * library with options from buildDisplayOptions. All public load and display overloads reach the
 * same private display path and differ only in the fallback resource they pass.
 */
package com.pelverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelverix.model.User;

/**
 * 图片加载：包装 Universal-Image-Loader，带内存和磁盘缓存。
 */
public class ImageLoader {

    private static com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader l =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        return l;
    }

    /** 用应用上下文初始化 UIL(只做一次) */
    public static synchronized void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader l = loader();
        if (!l.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(buildDisplayOptions(0))
                    .threadPoolSize(3)
                    .build();
            l.init(config);
        }
    }

    /**
     * Returns false only for a null view; otherwise it makes sure the loader is initialised, so
     * callers need not call init first.
     */
    private static boolean ready(ImageView view) {
        if (view == null) {
            return false;
        }
        if (!loader().isInited()) {
            init(view.getContext());
        }
        return true;
    }

    /** 加载中/失败/空地址时显示 defaultRes(0 表示不设) */
    public static DisplayImageOptions buildDisplayOptions(int defaultRes) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (defaultRes != 0) {
            b.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        return b.build();
    }

    /** 图片的加载地址；fileName 只作为缓存名的提示 */
    public static String buildResourceUri(String url, String type, String fileName) {
        return url;
    }

    private static void display(String url, ImageView view, int defaultRes) {
        if (!ready(view)) {
            return;
        }
        // A null or whitespace-only URL never reaches the library, and with defaultRes 0 the view
        // keeps whatever it showed before.
        if (url == null || url.trim().length() == 0) {
            if (defaultRes != 0) {
                view.setImageResource(defaultRes);
            }
            return;
        }
        // A new options object is built for each call so each request carries its own fallback
        // resource.
        loader().displayImage(url, view, buildDisplayOptions(defaultRes));
    }

    public static void displayImage(String url, ImageView view) {
        display(url, view, 0);
    }

    public static void loadImage(String url, ImageView view) {
        display(url, view, 0);
    }

    /** owner 是图片所属的对象(书、广告项、用户等) */
    public static void loadImage(String url, Object owner, ImageView view) {
        display(url, view, 0);
    }

    public static void loadImage(String url, String cacheKey, ImageView view, int defaultRes) {
        display(url, view, defaultRes);
    }

    public static void loadCachedImage(String url, String cacheKey, ImageView view, int defaultRes) {
        display(url, view, defaultRes);
    }

    public static void loadCover(String url, Object book, ImageView view) {
        loadImage(url, book, view);
    }

    public static void displayIcon(String url, User user, ImageView view) {
        loadImage(url, user, view);
    }

    public static void loadUserIcon(String url, User user, ImageView view) {
        loadImage(url, user, view);
    }
}
