package com.pelverix.activity;

import android.view.KeyEvent;

import com.pelverix.core.wdiget.SimpleReaderView;

/**
 * Turns the reader's pages from keys: volume down or right goes forward, volume up or left back.
 * The volume keys are used only while enabled (the reader's volume-key setting).
 */
public class PageTurnHelper {

    private SimpleReaderView readerView;
    private boolean volumeKeys = true;

    public PageTurnHelper(SimpleReaderView readerView) {
        this.readerView = readerView;
    }

    public void setVolumeKeysEnabled(boolean enabled) {
        this.volumeKeys = enabled;
    }

    /** Returns true when the key turned a page (and so is consumed). */
    public boolean onKeyDown(int keyCode) {
        if (readerView == null) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!volumeKeys) return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                readerView.nextPage();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!volumeKeys) return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                readerView.prevPage();
                return true;
            default:
                return false;
        }
    }

    /** Drops the reader view. */
    public void d() {
        readerView = null;
    }
}
