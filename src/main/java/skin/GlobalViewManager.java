/*
 * Singleton that keeps the day or night skin name in shared preferences, plus a list of weakly
 * held views to restyle. getSkinName loads the name once and caches it; setSkinName normalises and
 * saves it. applyTheme saves the new name and then styles every live registered view, and register
 * styles a new view at once. Styling recurses through view groups but changes only image views:
 * night multiplies them by a fixed colour filter, day clears it.
 */
package skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelverix.base.SupperApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 日间/夜间皮肤：保存当前皮肤名("day" 或 "night")，登记需要随皮肤变化的视图，切换时应用到它们上。
 * 夜间皮肤给图片加一层暗色。
 */
public class GlobalViewManager {

    public static final String SKIN_DAY = "day";
    public static final String SKIN_NIGHT = "night";
    private static final String PREF = "skin";
    private static final int NIGHT_FILTER = Color.rgb(0x88, 0x88, 0x88);

    private static final GlobalViewManager instance = new GlobalViewManager();

    /**
     * Weak references, so registration never keeps a view alive; cleared entries are dropped
     * during unregister and liveViews.
     */
    private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();
    private String skinName;

    public static GlobalViewManager getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        Context c = SupperApplication.getInstance();
        // Without an application object, callers fall back to the day skin and skip saving.
        return c == null ? null : c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    // ---------------- 皮肤名 ----------------

    public synchronized String getSkinName() {
        if (skinName == null) {
            SharedPreferences sp = sp();
            // Only the first call reads preferences; later calls use the cached name.
            skinName = sp == null ? SKIN_DAY : sp.getString("skin_name", SKIN_DAY);
        }
        return skinName;
    }

    public synchronized void setSkinName(String name) {
        // Any name other than exactly the night constant, including null, becomes day.
        skinName = SKIN_NIGHT.equals(name) ? SKIN_NIGHT : SKIN_DAY;
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply writes asynchronously, but the cached name is already set, so reads right
            // after this see the new skin.
            sp.edit().putString("skin_name", skinName).apply();
        }
    }

    public String getCurrentTheme() {
        return getSkinName();
    }

    public boolean isNight() {
        return SKIN_NIGHT.equals(getSkinName());
    }

    /** 切换皮肤并应用到全部登记的视图 */
    public void applyTheme(String name) {
        setSkinName(name);
        // Iterates the snapshot list from liveViews rather than the registry itself.
        for (View v : liveViews()) {
            applyView(v);
        }
    }

    // ---------------- 登记 ----------------

    public synchronized void register(View view) {
        if (view == null) {
            return;
        }
        // Duplicate check by identity: registering the same view twice keeps one entry and returns
        // without restyling it.
        for (WeakReference<View> ref : views) {
            if (ref.get() == view) {
                return;
            }
        }
        views.add(new WeakReference<View>(view));
        applyView(view);
    }

    /**
     * Alias of register; unregisterView and remove likewise forward to unregister, and apply to
     * applyView.
     */
    public void registerView(View view) {
        register(view);
    }

    public synchronized void unregister(View view) {
        Iterator<WeakReference<View>> it = views.iterator();
        while (it.hasNext()) {
            View v = it.next().get();
            // Also prunes cleared references while searching for the view.
            if (v == null || v == view) {
                it.remove();
            }
        }
    }

    public void unregisterView(View view) {
        unregister(view);
    }

    public void remove(View view) {
        unregister(view);
    }

    public synchronized void clearViews() {
        views.clear();
    }

    public synchronized List<View> liveViews() {
        List<View> list = new ArrayList<View>();
        Iterator<WeakReference<View>> it = views.iterator();
        while (it.hasNext()) {
            View v = it.next().get();
            if (v == null) {
                it.remove();
            } else {
                list.add(v);
            }
        }
        return list;
    }

    // ---------------- 应用 ----------------

    /** 把当前皮肤应用到 view 及其子视图 */
    public void applyView(View view) {
        applySkin(view, isNight());
    }

    public void apply(View view) {
        applyView(view);
    }

    /** 恢复为日间的样子 */
    public void resetView(View view) {
        // Restyles the tree as day whatever the saved skin is, without changing the saved name.
        applySkin(view, false);
    }

    private void applySkin(View view, boolean night) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            // MULTIPLY scales each colour channel of the image by the filter's channel over 255,
            // so the image can only get darker.
            if (night) {
                ((ImageView) view).setColorFilter(NIGHT_FILTER, PorterDuff.Mode.MULTIPLY);
            } else {
                ((ImageView) view).clearColorFilter();
            }
        }
        // Recursion reaches every descendant, so registering a root view styles all images below
        // it.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i), night);
            }
        }
    }
}
