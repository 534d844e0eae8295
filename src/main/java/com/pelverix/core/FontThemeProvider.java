/*
 * Keeps a fixed, unmodifiable list of six reading themes and looks one up by id, falling back to
 * the first.
 */
package com.pelverix.core;

import com.pelverix.model.FontTheme;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The reading backgrounds the reader offers.
 */
public class FontThemeProvider {

    /**
     * Unmodifiable, so callers of getFontThemes cannot change it. Order matters because getTheme
     * falls back to index 0.
     */
    private static final List<FontTheme> THEMES = Collections.unmodifiableList(Arrays.asList(
            new FontTheme("1", "默认", 0xFFF6F1E7, 0, 0xFF353C46),
            new FontTheme("2", "护眼", 0xFFCCE8CF, 0, 0xFF2F3B2F),
            new FontTheme("3", "羊皮纸", 0xFFE8D9B5, 0, 0xFF4A3B22),
            new FontTheme("4", "粉色", 0xFFF9E3E6, 0, 0xFF4B353A),
            new FontTheme("5", "灰色", 0xFFE3E3E3, 0, 0xFF303030),
            new FontTheme("6", "夜间", 0xFF1E1F22, 0, 0xFF6B6F75)));

    private FontThemeProvider() {
    }

    public static Iterable<FontTheme> getFontThemes() {
        return THEMES;
    }

    /** The theme with this id; the first (default) one when the id is unknown. */
    public static FontTheme getTheme(String id) {
        for (FontTheme t : THEMES) {
            if (t.getId().equals(id)) return t;
        }
        // Reached for an unknown id and also for a null id, since equals(null) is false for every
        // theme.
        return THEMES.get(0);
    }
}
