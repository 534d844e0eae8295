/*
 * Carries the app-config response's settings as string key-value pairs.
 */
package com.pelverix.http.resp;

import java.util.Map;

/**
 * ResponseModel data of the GET_APP_CONFIGS call.
 */
public class RespConfigDetail {

    /**
     * Null until set.
     */
    private Map<String, String> configDetail;

    public Map<String, String> getConfigDetail() {
        return configDetail;
    }

    public void setConfigDetail(Map<String, String> configDetail) {
        this.configDetail = configDetail;
    }
}
