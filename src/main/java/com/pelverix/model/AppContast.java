package com.pelverix.model;

/**
 * Build flags of the app.
 */
public class AppContast {

    /** Release build: the licence check and the other release paths stay on. */
    private static final boolean DEBUG_MODEL = false;

    private static final boolean FIRST_PUBLISH = false;

    private static final boolean SHOW_ERR_MSG = false;

    private AppContast() {
    }

    /** Debug build; always false here, so the licence check always runs. */
    public static boolean isDebugModel() {
        return DEBUG_MODEL;
    }

    /** First-publish build (no splash advert). */
    public static boolean isFirstPublish() {
        return FIRST_PUBLISH;
    }

    /** Show error details to the user. */
    public static boolean isShowErrMsg() {
        return SHOW_ERR_MSG;
    }
}
