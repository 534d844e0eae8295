package com.pelverix.core;

/**
 * Page and menu events from the reader view.
 */
public interface ReaderListener {

    /** The shown page changed. */
    void onPageChanged();

    /** The current page was drawn again (style, notes). */
    void onPageRefreshed();

    /** fingerUp is true when the finger left the screen. */
    void onFingerStateChanged(boolean fingerUp);

    /** The centre of the page was tapped: show or hide the menu. */
    void onMenuClick();
}
