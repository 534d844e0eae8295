/*
 * Generic holder of a text status and message, a payload of type T, a version text, a string map
 * of extra info, a server time as a long, and login and success flags kept as strings.
 */
package com.pelverix.model;

import java.util.Map;

/**
 * Envelope of the form calls: {"status":"1","message":"...","returnJSON":...,"ver":"...",
 * "extendInfo":{...},"systemTime":ms,"isLogin":"...","isSuccess":"..."}.
 * status "1" is success for most calls.
 */
public class Result<T> {

    /**
     * A String, not a number, so checks must use equals, e.g. "1".equals(getStatus()), which also
     * copes with a null status without throwing.
     */
    private String status;

    private String message;

    private T returnJSON;

    private String ver;

    /**
     * Null until set; the setter stores the map reference as given.
     */
    private Map<String, String> extendInfo;

    private long systemTime;

    /**
     * Both flags are strings rather than booleans, so they are null when unset and need string
     * comparison.
     */
    private String isLogin;

    private String isSuccess;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getReturnJSON() {
        return returnJSON;
    }

    public void setReturnJSON(T returnJSON) {
        this.returnJSON = returnJSON;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public Map<String, String> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, String> extendInfo) {
        this.extendInfo = extendInfo;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }
}
