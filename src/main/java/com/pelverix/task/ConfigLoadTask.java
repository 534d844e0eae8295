/*
 * Loads app configuration key/value pairs from UserApi into a static map shared by all instances
 * and returns a copy of the whole map. New values are merged in with putAll, so keys missing from
 * a later reply keep their old values.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import java.util.HashMap;
import java.util.Map;

import api.UserApi;

/**
 * 读取应用配置（GET_APP_CONFIGS）；isEnabled() 为 false 时不请求，只给出上次读到的配置
 */
public class ConfigLoadTask extends BaseTask {
    /**
     * A static store read by getConfig(). Every access locks on the map.
     */
    private static final Map<String, String> configs = new HashMap<String, String>();

    public ConfigLoadTask(Context context) {
        super(context);
    }

    protected boolean isEnabled() {
        return true;
    }

    /** 最近一次读到的配置值 */
    public static String getConfig(String key) {
        synchronized (configs) {
            return configs.get(key);
        }
    }

    @Override
    protected Object execute() throws Exception {
        if (isEnabled()) {
            Map<String, String> loaded = UserApi.getInstance().getAppConfigs();
            // A null reply leaves the stored values unchanged.
            if (loaded != null) {
                synchronized (configs) {
                    configs.putAll(loaded);
                }
            }
        }
        synchronized (configs) {
            // A copy is returned so that later merges do not change the map the caller already
            // holds.
            return new HashMap<String, String>(configs);
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }
}
