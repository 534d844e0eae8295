/*
 * Carries one installed app's name, package name and version as a serializable bean. The setters
 * store values without checks, so a field that is never set stays null or 0.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * An installed app as reported to the server.
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName;
    private String packageName;
    private String versionName;
    /**
     * versionCode is an int kept apart from the display string versionName, and it is 0 until set.
     */
    private int versionCode;

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
}
