package com.pelverix.model;

/**
 * The bookshelf's part in the first-run guide and the shelf header: the main screen forwards
 * taps on the guide to it, and it answers the Wi-Fi upload page about its book files.
 */
public interface BookShelfGuideCallback {

    /** The user-centre entry of the guide was tapped. */
    void onUserCenterClick();

    /** The sign-in entry was tapped. */
    void onSignClick();

    /** The guide was closed. */
    void onGuideDismiss();

    /** Local path of an uploaded book file by its name, or null. */
    String getBookFilePath(String filename);

    /** A book file was removed from the upload page. */
    void onBookRemoved(String filename);
}
