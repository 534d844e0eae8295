/*
 * Resolves the payment type codes in order: the server's app configs first, then the locally
 * loaded config under the same key, then the built-in default array. The resulting String array
 * reaches the typed onSuccess overload.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;

import java.util.Map;

import api.UserApi;

/**
 * 可用的支付方式代码（pp, wx, zfb, qq, union, credit）：取应用配置 "pay_types"（逗号分隔），没有时用默认
 */
public class LoadPayTypesTask extends BaseTask {
    public static final String CONFIG_KEY = "pay_types";
    private static final String[] DEFAULT_TYPES = {"zfb", "wx", "qq", "union", "credit", "pp"};

    public LoadPayTypesTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        String value = null;
        // A failed server read is only logged, so the task falls back to the local config instead
        // of failing.
        try {
            Map<String, String> configs = UserApi.getInstance().getAppConfigs();
            value = configs == null ? null : configs.get(CONFIG_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(value)) {
            value = ConfigLoadTask.getConfig(CONFIG_KEY);
        }
        // The default array is cloned so changes made by a receiver do not reach the shared
        // constant. A configured value such as "wx,zfb" splits into two codes, and any spaces
        // around the commas are kept.
        return StringUtil.isEmpty(value) ? DEFAULT_TYPES.clone() : value.split(",");
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((String[]) result);
    }

    protected void onSuccess(String[] types) throws Exception {
        super.onSuccess(types);
    }
}
