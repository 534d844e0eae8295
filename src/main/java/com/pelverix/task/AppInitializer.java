/*
 * Creates the data and download directories once per process, guarded by a static flag under the
 * class lock. The flag is set even if creation throws, so a failed attempt is not repeated.
 */
package com.pelverix.task;

import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * 应用级的一次性初始化（建立工作目录），重复调用无效
 */
public class AppInitializer {
    private static boolean initialized = false;

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        try {
            new File(PathUtil.getDataDir()).mkdirs();
            new File(PathUtil.getDownloadDir()).mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
