/*
 * Holds the reader's display settings, with defaults set in the constructor. It also exposes
 * static night-mode checks that read the style currently held by BookReadingActivityNew rather
 * than this instance.
 */
package com.pelverix.core;

import com.pelverix.activity.BookReadingActivityNew;

import java.io.Serializable;

/**
 * Reading settings: font size (px), background theme, screen-off minutes, page-turn style,
 * volume-key paging (1: on), line space, night mode and the font in use (its url; empty: the system font).
 */
public class ReaderStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private int fontSize;
    private String fontThemeId;
    private int idleMinutes;
    private int pageStyle;
    private int volumeKeyMode;
    private int lineSpace;
    private boolean night;
    private String fontUrl;

    /**
     * setFontSize does not enforce this step or the bounds below; it stores any value. The
     * constructor's default of 48 lies within 30 to 90.
     */
    public static final int FONT_SIZE_STEP = 4;

    public static final int MIN_FONT_SIZE = 30;

    public static final int MAX_FONT_SIZE = 90;

    /**
     * night starts false, volumeKeyMode starts 0 (volume-key paging off) and fontUrl starts null;
     * the other fields get the values below.
     */
    public ReaderStyle() {
        fontSize = 48;
        fontThemeId = "1";
        idleMinutes = 5;
        pageStyle = 4;
        lineSpace = 12;
    }

    public int getFontSize() { return fontSize; }
    public void setFontSize(int fontSize) { this.fontSize = fontSize; }
    public String getFontThemeId() { return fontThemeId; }
    public void setFontThemeId(String fontThemeId) { this.fontThemeId = fontThemeId; }
    public int getIdleMinutes() { return idleMinutes; }
    public void setIdleMinutes(int idleMinutes) { this.idleMinutes = idleMinutes; }
    public int getPageStyle() { return pageStyle; }
    public void setPageStyle(int pageStyle) { this.pageStyle = pageStyle; }
    public int getVolumeKeyMode() { return volumeKeyMode; }
    public void setVolumeKeyMode(int volumeKeyMode) { this.volumeKeyMode = volumeKeyMode; }
    public int getLineSpace() { return lineSpace; }
    public void setLineSpace(int lineSpace) { this.lineSpace = lineSpace; }
    public String getFontUrl() { return fontUrl; }
    public void setFontUrl(String fontUrl) { this.fontUrl = fontUrl; }

    public String getThemeId() {
        return fontThemeId;
    }

    /**
     * Reads this instance's flag, unlike the static isNight.
     */
    public boolean getNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    /** Night mode of the style in use by the reader. */
    public static boolean isNight() {
        // False whenever the activity returns no style, so callers then get day mode.
        ReaderStyle s = BookReadingActivityNew.getReaderStyle();
        return s != null && s.night;
    }

    public static boolean isNightMode() {
        return isNight();
    }
}
