/*
 * Base request description that resolves a request URL against a prefix, picks the HTTP method,
 * and assembles headers and the parameter map to send. Subclasses change the prefix, method,
 * encryption flag or verify headers, while getUrl and getUserId are final and shared by all of
 * them. Every request carries an IrcUserId header taken from the current user.
 */
package com.pelverix.model;

import api.BaseApi;

import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.util.UserManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求参数追加自定义基类，子类设置：<br>
 * 1、请求URL前缀、<br>
 * 2、是否使用加密数据<br>
 * ps:内部会自动添加IrcUserId
 * 
 * 
 * 
 */
public class RequestParamImpl extends RequestParam implements Serializable {

    public static final long serialVersionUID = 1L;

    public final static String PREFIX_URL_1 = "https://api.bookapp.example:4430";

    /**
     * GET unless the two-argument constructor supplies another method.
     */
    private HttpUtil.Method method = HttpUtil.Method.GET;

    private String url;

    public RequestParamImpl(String _url) {
        this.url = _url;
    }

    public RequestParamImpl(String _url, HttpUtil.Method _method) {
        this.url = _url;
        this.method = _method;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    @Override
    public final String getUrl() {
        // Absolute URLs pass through unchanged. Anything else gets the prefix glued on with no
        // separator, so with this class's prefix a relative path needs its own leading slash.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        } else {
            return getPrefixUrl() + url;
        }
    }

    /**
     * 返回默认请求前缀
     *
     * @return
     */
    @Override
    public String getPrefixUrl() {
        return PREFIX_URL_1;
    }

    @Override
    public HttpUtil.Method getMethod() {
        return this.method;
    }

    /**
     * URL 包含 /w/ 或 /u/ 时需要加密
     *
     * @return
     */
    @Override
    public boolean needEncryption() {
        // Checks the resolved URL, so a prefix that contains /u/ turns encryption on even when the
        // path has neither marker.
        String urlStr = getUrl();
        return urlStr.contains("/w/") || urlStr.contains("/u/");
    }

    /**
     * 获取CSI(公共)参数，
     *
     * @return
     */
    @Override
    public Map<String, Object> getCSIParamMap() {
        return BaseApi.getCommonParamMap();
    }

    @Override
    public Map<String, String> getHeaderMap() {
        Map<String, String> rz = new HashMap<>();
        rz.put("IrcUserId", getUserId());
        return rz;
    }

    @Override
    public Map<String, String> getVerifyMap() {
        // No verify headers by default; RequestParamImplU computes one.
        return null;
    }

    /*
	 * (非 Javadoc)
	 * 
	 * @see com.pelverix.model.RequestParam#getSendMap()
     */
    @Override
    public Map<String, Object> getSendMap() {
        Map<String, Object> rz = new HashMap<String, Object>();
        if (this.getCbdParamMap() != null && this.getCbdParamMap().size() > 0) {
            rz.putAll(this.getCbdParamMap());
        }
        // Common parameters go in last, so on a key clash they overwrite the request's own value.
        rz.putAll(getCSIParamMap());
        return rz;
    }

    /**
     * Returns the user's id, or "--NONE--" when UserManager has no user or its id is empty.
     */
    public final String getUserId() {
        User user = UserManager.getUser();
        String userId = "--NONE--";
        return user != null && StringUtil.isNotEmpty(user.getUserID()) ? user.getUserID() : userId;
    }
}
