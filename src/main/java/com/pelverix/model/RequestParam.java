package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

import java.util.Map;

/**
 * One call of the RequestParamManager family: where it goes, how, and what it sends.
 * BaseApi.request() sets the caller's parameters (cbd map) and sends getSendMap().
 */
public abstract class RequestParam {

    private Map<String, Object> cbdParamMap;

    public RequestParam() {
    }

    /** The caller's own parameters (may be null). */
    public Map<String, Object> getCbdParamMap() {
        return cbdParamMap;
    }

    public void setCbdParamMap(Map<String, Object> cbdParamMap) {
        this.cbdParamMap = cbdParamMap;
    }

    public abstract String getUrl();

    public abstract String getPrefixUrl();

    public abstract HttpUtil.Method getMethod();

    public abstract boolean needEncryption();

    /** Common parameters sent with every call. */
    public abstract Map<String, Object> getCSIParamMap();

    public abstract Map<String, String> getHeaderMap();

    /** Signature entries (sent as headers), or null. */
    public abstract Map<String, String> getVerifyMap();

    /** Everything that is sent: caller parameters plus common parameters. */
    public abstract Map<String, Object> getSendMap();
}
