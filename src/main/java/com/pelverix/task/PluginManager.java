/*
 * Keeps one lazily started OSGi framework per process behind a synchronized singleton.
 * getSystemBundleContext takes the first FrameworkFactory found by ServiceLoader, creates and
 * starts a framework with an empty configuration, and returns its bundle context. Later calls
 * reuse the started framework.
 */
package com.pelverix.task;

import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * 插件（OSGi）框架：类路径上有 OSGi 框架实现时启动它，并给出系统 bundle 的 context；没有实现时为 null
 */
public class PluginManager {
    private static PluginManager instance;
    private Framework framework;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public synchronized BundleContext getSystemBundleContext() throws Exception {
        if (framework == null) {
            Iterator<FrameworkFactory> it = ServiceLoader.load(FrameworkFactory.class).iterator();
            if (!it.hasNext()) {
                // When no factory is on the class path, the method returns null and leaves
                // framework unset, so the lookup runs again on the next call.
                return null;
            }
            Map<String, String> config = new HashMap<String, String>();
            framework = it.next().newFramework(config);
            framework.start();
        }
        return framework.getBundleContext();
    }
}
