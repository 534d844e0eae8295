/*
 * Request parameters under the /u/main/ prefix, always sent by GET with encryption, plus an xVeri
 * header that signs the query string.
 */
package com.pelverix.model;

import api.BaseApi;
import api.PreferenceStore;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

/**
 * 
 * 使用【U】作为URL前缀
 * 
 *
 * 
 */
public class RequestParamImplU extends RequestParamImpl{
	
	public RequestParamImplU(String name) {
		super(name);
	}
	
	@Override
	public String getPrefixUrl(){
		return PREFIX_URL_1+"/u/main/";
	}
	
	@Override
	public HttpUtil.Method getMethod(){
		return HttpUtil.Method.GET;
	}
	
	@Override
	public boolean needEncryption(){
		return true;
	}
	
	@Override
	public Map<String, String> getVerifyMap(){
		String url=getUrl();
		Map<String,String> rz=new HashMap<>();
		String pre= PreferenceStore.getVerifyPrefix();
		if(getMethod()==HttpUtil.Method.GET){
			// Builds the full URL with all send parameters and lets OkHttp parse it, so the signed
			// query is the encoded form the request will carry.
			String fullUrl=OKHttpUtil.appendParams(url, getSendMap());
			Request r=new Request.Builder().url(fullUrl).get().build();
			String q=r.url().query();
			// Joins the stored verify prefix and the query with a fixed suffix; the lower-case MD5
			// hex of that string becomes the header value.
			String v=String.format(Locale.CHINA, "%s-%s_fnGyCEo56n", pre,q);
			String afterV=StringUtil.toLowerCase(MD5Util.toMd5(v));
			rz.put("xVeri", afterV);
			if(AppContast.isDebugModel()){
				LogUtil.e(RequestParamImpl.class.getSimpleName(), "getVerifyMap("+BaseApi.formatUrl(url)+"-U),afterStr="+afterV+",beforeStr="+v);
			}
		}
		return rz;
	}
	
}
