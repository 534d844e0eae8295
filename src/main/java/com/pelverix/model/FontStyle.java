package com.pelverix.model;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces of downloaded reading fonts.
 */
public class FontStyle {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private FontStyle() {
    }

    /** The "fonts" folder the data-line tutorial names (/Android/data/<pkg>/files/fonts). */
    public static File getFontDir(Context context) {
        return new File(context.getExternalFilesDir(null), "fonts");
    }

    /** Where the font file of this url (or file name) is kept: in the fonts folder, under the url's last segment. */
    public static File getFontFile(String url, Context context) {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        return new File(getFontDir(context), name);
    }

    /** The typeface of a downloaded font, or Typeface.DEFAULT when the file is not there. */
    public static synchronized Typeface getTypeface(String url, Context context) {
        if (url == null || url.length() == 0 || context == null) return Typeface.DEFAULT;
        Typeface t = CACHE.get(url);
        if (t != null) return t;
        File f = getFontFile(url, context);
        if (!f.isFile() || f.length() == 0) return Typeface.DEFAULT;
        try {
            t = Typeface.createFromFile(f);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
        CACHE.put(url, t);
        return t;
    }
}
