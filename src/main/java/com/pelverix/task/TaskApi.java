/*
 * Wraps POST calls whose replies come in a Result envelope, unwrapping returnJSON and turning a
 * missing body or a non-"1" status into ServerException. params builds the request map from the
 * base parameters plus the current user's id. fetchResult builds the URL, requests
 * Result<dataType> and checks the status, while fetch returns only the payload. Callers share the
 * lazily created instance from get().
 */
package com.pelverix.task;

import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.exception.ServerException;
import com.pelverix.model.Result;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import api.BaseApi;

/**
 * 任务用的接口调用：UserApi 中没有对应方法的接口都走这里，
 * 以 Result 信封(status "1" 为成功)读取 returnJSON。
 */
public class TaskApi extends BaseApi {

    private static TaskApi instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized TaskApi get() {
        if (instance == null) {
            instance = new TaskApi();
        }
        return instance;
    }

    /** 新的参数表，带上当前用户 ID。 */
    public static Map<String, String> params(String... kv) {
        Map<String, String> p = createBaseParams();
        // userId is put before the pairs, so a caller passing "userId" in kv replaces it, as
        // UserInfoTask does.
        p.put("userId", currentUserId());
        // Pairs are read two at a time, so a trailing key without a value is dropped, and a null
        // value becomes an empty string. Example: params("a", "1", "b") adds only a=1.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return p;
    }

    public static String currentUserId() {
        User user = UserManager.getUser();
        return user != null && user.getUserID() != null ? user.getUserID() : "";
    }

    /** POST 到 /Api + path，返回 returnJSON；status 不为 "1" 时抛出 ServerException。 */
    public <T> T fetch(String path, Map<String, String> params, Type dataType) throws Exception {
        Result<T> result = fetchResult(path, params, dataType);
        return result.getReturnJSON();
    }

    public <T> Result<T> fetchResult(String path, Map<String, String> params, Type dataType) throws Exception {
        String url = buildApiUrl(path);
        String method = getMethodName(url);
        // Builds the Result<dataType> type at run time so Gson can deserialize the generic
        // envelope when dataType is only known as a Type.
        Type type = TypeToken.getParameterized(Result.class, dataType).getType();
        // Transport errors (no network, timeouts) are thrown as they are, so callers can tell them apart.
        Result<T> result = doPost(url, params == null ? new HashMap<String, String>() : params, type);
        if (result == null) {
            throw new ServerException(method, "data convert exception");
        }
        // The status is trimmed before comparing, so " 1\n" counts as success while a null or
        // empty status fails. The server's message is used if present, otherwise a default text.
        if (!"1".equals(StringUtil.isEmpty(result.getStatus()) ? "" : result.getStatus().trim())) {
            throw new ServerException(method, StringUtil.isEmpty(result.getMessage())
                    ? "请求失败" : result.getMessage());
        }
        return result;
    }
}
