package com.pelverix.model;

import java.io.Serializable;

/**
 * Reply of the update check: whether a newer version exists, and which.
 */
public class AppVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean exist;
    private VersionItem versionInfo;

    public boolean isExist() { return exist; }
    public void setExist(boolean exist) { this.exist = exist; }
    public VersionItem getVersionInfo() { return versionInfo; }
    public void setVersionInfo(VersionItem versionInfo) { this.versionInfo = versionInfo; }
}
