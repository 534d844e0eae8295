/*
 * Describes one hot-fix patch: its version, its download url and the app version it targets.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A hot-fix patch for the installed app version.
 */
public class PatchModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int patchVer;
    private String patchUrl;
    /**
     * patchVer and appVer are separate ints; nothing here checks the patch against the running app
     * version.
     */
    private int appVer;

    /**
     * The only constructor, so all three values must be known when the model is made.
     */
    public PatchModel(int patchVer, String patchUrl, int appVer) {
        this.patchVer = patchVer;
        this.patchUrl = patchUrl;
        this.appVer = appVer;
    }

    public int getPatchVer() { return patchVer; }
    public void setPatchVer(int patchVer) { this.patchVer = patchVer; }
    public String getPatchUrl() { return patchUrl; }
    public void setPatchUrl(String patchUrl) { this.patchUrl = patchUrl; }
    public int getAppVer() { return appVer; }
    public void setAppVer(int appVer) { this.appVer = appVer; }
}
