/*
 * Maps a stored skin index to a fixed set of colors for the theme accent, top bar, top text and
 * page background, and also looks up a color resource by name. Every color getter reads the index
 * from the "theme_util" preferences on each call. A change made through setThemeIndex therefore
 * shows up at the next call, with no cache to clear.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.pelverix.base.SupperApplication;

/**
 * 皮肤颜色：0 为默认皮肤，1 为纹理皮肤。
 */
public class ThemeUtil {

    private static final String PREF = "theme_util";

    /**
     * The four arrays are read in parallel by the skin index, and each holds two entries, which is
     * exactly the range getThemeIndex allows.
     */
    private static final int[] THEME_COLORS = {Color.parseColor("#FF6A4D"), Color.parseColor("#A0703C")};
    private static final int[] TOP_BAR_COLORS = {Color.parseColor("#FFFFFF"), Color.parseColor("#F3E5CF")};
    private static final int[] TOP_TEXT_COLORS = {Color.parseColor("#333333"), Color.parseColor("#5B3A1C")};
    private static final int[] BACKGROUND_COLORS = {Color.parseColor("#F5F5F5"), Color.parseColor("#F8EEDD")};

    private static SharedPreferences sp() {
        return SupperApplication.getInstance().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static int getThemeIndex() {
        int index = sp().getInt("theme_index", 0);
        // A stored value outside 0..1, such as 5 or -1 written through setThemeIndex, falls back
        // to 0, so the array lookups below cannot go out of bounds.
        return index < 0 || index >= THEME_COLORS.length ? 0 : index;
    }

    public static void setThemeIndex(int index) {
        sp().edit().putInt("theme_index", index).apply();
    }

    /** 纹理皮肤时大于 0 */
    public static int getGrainSkinFlag() {
        // The flag is the skin index itself, so with two skins it is 0 or 1.
        return getThemeIndex();
    }

    public static int getThemeColor() {
        return THEME_COLORS[getThemeIndex()];
    }

    public static int getTopBarColor() {
        return TOP_BAR_COLORS[getThemeIndex()];
    }

    public static int getTitleBarColor() {
        return getTopBarColor();
    }

    public static int getTopTextColor() {
        return TOP_TEXT_COLORS[getThemeIndex()];
    }

    public static int getTitleTextColor() {
        return getTopTextColor();
    }

    public static int getBackgroundColor() {
        return BACKGROUND_COLORS[getThemeIndex()];
    }

    /** 按名字取 res/values 中的颜色，没有时为 0 */
    public static int getColor(String name) {
        Context context = SupperApplication.getInstance();
        // getIdentifier returns 0 when no color resource has that name. That case and a failed
        // getColor both give 0, which callers cannot tell apart from a fully transparent color.
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        if (id == 0) {
            return 0;
        }
        try {
            return context.getResources().getColor(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /** [选中颜色, 普通颜色] */
    public static int[] getTabColors(Context context) {
        // The context argument is not read; the selected color follows the skin and the unselected
        // one is a fixed gray.
        return new int[]{getThemeColor(), Color.parseColor("#999999")};
    }
}
