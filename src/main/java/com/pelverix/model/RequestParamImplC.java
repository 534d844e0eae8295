/*
 * Request parameters under the /c/main/ prefix that always use GET and never ask for encryption,
 * even when the path contains /w/ or /u/.
 */
package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

/**
 * 使用【C】作为URL前缀
 *
 *
 *
 */
public class RequestParamImplC extends RequestParamImpl {

    public RequestParamImplC(String name) {
        super(name);
    }

    @Override
    public String getPrefixUrl(){
        return PREFIX_URL_1+"/c/main/";
    }

    @Override
    public HttpUtil.Method getMethod(){
        return HttpUtil.Method.GET;
    }

    @Override
    public boolean needEncryption(){
        return false;
    }

}
