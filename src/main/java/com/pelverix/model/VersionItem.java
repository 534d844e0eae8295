/*
 * Describes one released version: a numeric version, a label, lines of release notes, a type and a
 * download url.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A released version: number, label, lines of release notes, type (1: forced update) and download
 * url.
 */
public class VersionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as a float, so a version written as 1.10 equals 1.1 when compared as a number.
     */
    private float version;
    private String versionDesc;
    /**
     * One element per line of release notes; the getter returns the stored array itself.
     */
    private String[] intro;
    private int type;
    private String url;

    public float getVersion() { return version; }
    public void setVersion(float version) { this.version = version; }
    public String getVersionDesc() { return versionDesc; }
    public void setVersionDesc(String versionDesc) { this.versionDesc = versionDesc; }
    public String[] getIntro() { return intro; }
    public void setIntro(String[] intro) { this.intro = intro; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
