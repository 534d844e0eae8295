package api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.RequestParam;
import com.pelverix.service.SettingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base of the HTTP clients (UserApi, BookCommunityApi, FocusConfigApi, DefaultApi).
 *
 * Base URL setting: the Java system property {@value #SERVER_PROPERTY}, read on every call,
 * default {@value #DEFAULT_SERVER} (e.g. -Dpelverix.server=http://127.0.0.1:8080, or in a test
 * System.setProperty("pelverix.server", "http://127.0.0.1:" + port) before any api class loads,
 * since BookCommunityApi keeps the value in a static field).
 *
 * Every request goes to that base: a URL written with another scheme and host (payment pages,
 * the ad network, the RequestParamImpl prefix) keeps only its path and query, which are put
 * behind the base (see {@link #formatUrl(String)}). So nothing leaves the configured server.
 *
 * HTTP goes through java.net.HttpURLConnection, JSON through gson.
 *
 * URL shapes: buildUrl("ValidateUser") = base + "/Service/ValidateUser",
 * buildUrl("/Api/User/PayVip") = base + "/Api/User/PayVip",
 * buildApiUrl("/User/Sign") = base + "/Api/User/Sign", buildApiUrl("GetFocusConfig") =
 * base + "/Api/GetFocusConfig".
 */
public class BaseApi {

    public static final String TAG = "BaseApi";

    /** Name of the system property that holds the server's base URL. */
    public static final String SERVER_PROPERTY = "pelverix.server";

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    private static final int CONNECT_TIMEOUT_MS = 10_000;

    private static final int READ_TIMEOUT_MS = 30_000;

    public BaseApi() {
    }

    // ---------------------------------------------------------------- URLs

    /** The server's base URL, without a trailing "/". */
    public static String getServerUrl() {
        String s = System.getProperty(SERVER_PROPERTY);
        if (s == null || s.trim().length() == 0) {
            s = DEFAULT_SERVER;
        }
        s = s.trim();
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static String getBaseUrl() {
        return getServerUrl();
    }

    /** A bare method name goes under /Service/, a path starting with "/" is taken as it is. */
    public String buildUrl(String method) {
        if (method.startsWith("http://") || method.startsWith("https://")) {
            return formatUrl(method);
        }
        if (method.startsWith("/")) {
            return getServerUrl() + method;
        }
        return getServerUrl() + "/Service/" + method;
    }

    public String buildApiUrl(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return getServerUrl() + "/Api" + path;
    }

    /**
     * Puts any http(s) URL behind the configured server: scheme, host and port are replaced by
     * the base URL, path and query are kept. A relative path is put behind the base as well;
     * other schemes (file://, content://, ...) are returned unchanged.
     */
    public static String formatUrl(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        String base = getServerUrl();
        if (url.startsWith(base + "/") || url.equals(base)) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url.startsWith("/") ? base + url : base + "/" + url;
        }
        String scheme = url.substring(0, schemeEnd).toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            // file://, content://, drawable:// and the like are local: left alone.
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return pathStart < 0 ? base : base + url.substring(pathStart);
    }

    public static String resolveUrl(String url) {
        return formatUrl(url);
    }

    public static String getImageUrl(String url) {
        return formatUrl(url);
    }

    public static String resolveImageUrl(String url) {
        return formatUrl(url);
    }

    public static String buildImageUrl(String url) {
        return formatUrl(url);
    }

    /** The text after the last "/" (and before any query), used to label errors. */
    public String getMethodName(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        if (q >= 0) {
            url = url.substring(0, q);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public String getApiName(String path) {
        return getMethodName(path);
    }

    // ---------------------------------------------------------------- parameters

    /** Parameters sent with many form calls; a new mutable map each time. */
    public static Map<String, String> createBaseParams() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("appType", "android");
        p.put("appVersion", safe(versionName()));
        p.put("channelId", safe(channelId()));
        return p;
    }

    public Map<String, String> newParams() {
        return createBaseParams();
    }

    /**
     * Common parameters of the RequestParam calls. They are added last and override caller keys,
     * so their names are kept apart from every caller key.
     */
    public static Map<String, Object> getCommonParamMap() {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("Platform", "android");
        p.put("AppVersion", safe(versionName()));
        p.put("AppChannel", safe(channelId()));
        return p;
    }

    /** Chapter purchase token: how it is made is hidden in the missing code; placeholder. */
    public static String getToken(Context context) {
        return "";
    }

    public boolean isStatusInvalid(int status) {
        return status <= 0 || status >= 400;
    }

    public boolean isStatusFailed(int status) {
        return status != 200;
    }

    private static String versionName() {
        try {
            return SettingService.getVersionName();
        } catch (Throwable e) {
            return "";
        }
    }

    private static String channelId() {
        try {
            return SupperApplication.getChannelId();
        } catch (Throwable e) {
            return "";
        }
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- transport (HttpURLConnection)

    /** url (put behind the server) with params appended as a query string. */
    private static String withQuery(String url, Map<String, ?> params) throws IOException {
        String u = formatUrl(url);
        String q = encode(params);
        if (q.length() == 0) {
            return u;
        }
        return u + (u.indexOf('?') >= 0 ? "&" : "?") + q;
    }

    private static String encode(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Sends one request and turns the body into the asked type: String, Bitmap, byte[] or a
     * Gson type (null when the body does not parse). A non-2xx answer throws.
     */
    @SuppressWarnings("unchecked")
    private static <T> T execute(String method, String url, Map<String, String> headers, byte[] body,
                                 String contentType, Type type) throws Exception {
        LogUtil.d(TAG, method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code + " " + conn.getURL().getPath());
            }
            byte[] bytes = readAll(conn.getInputStream());
            if (type == Bitmap.class) {
                return (T) BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            if (type == byte[].class) {
                return (T) bytes;
            }
            String text = new String(bytes, StandardCharsets.UTF_8);
            if (type == null || type == String.class || type == Object.class) {
                return (T) text;
            }
            try {
                return (T) GsonUtil.getGson().fromJson(text, type);
            } catch (Exception e) {
                LogUtil.e(TAG, "parse failed: " + conn.getURL().getPath(), e);
                return null;
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IOUtil.copy(in, bos);
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    public <T> T doGet(String url, Class<T> respClass) throws Exception {
        return doGet(url, null, respClass);
    }

    public <T> T doGet(String url, Map<String, String> params, Class<T> respClass) throws Exception {
        return execute("GET", withQuery(url, params), null, null, null, respClass);
    }

    public <T> T doGetWithParams(String url, Map<String, String> params, Class<T> respClass) throws Exception {
        return doGet(url, params, respClass);
    }

    public <T> T doPost(String url, Map<String, String> params, Class<T> respClass) throws Exception {
        return doPost(url, params, respClass, null);
    }

    /** Form POST whose body is parsed with Gson into type; null when it does not parse. */
    public <T> T doPost(String url, Map<String, String> params, Type type) throws Exception {
        return execute("POST", formatUrl(url), null, encode(params).getBytes(StandardCharsets.UTF_8), FORM, type);
    }

    public <T> T doPost(String url, Map<String, String> params, Class<T> respClass,
                        Map<String, String> headers) throws Exception {
        return execute("POST", formatUrl(url), headers, encode(params).getBytes(StandardCharsets.UTF_8), FORM,
                respClass);
    }

    /** Multipart POST: the text fields plus each file under its field name. */
    public <T> T doUpload(Map<String, File> files, String url, Map<String, String> params,
                          Class<T> respClass) throws Exception {
        String boundary = "----pelverix" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    part(bos, boundary, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"");
                    bos.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                    bos.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                File f = e.getValue();
                if (f != null && f.exists()) {
                    part(bos, boundary, "Content-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream");
                    bos.write(readAll(new FileInputStream(f)));
                    bos.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        bos.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return execute("POST", formatUrl(url), null, bos.toByteArray(),
                "multipart/form-data; boundary=" + boundary, respClass);
    }

    private static void part(ByteArrayOutputStream bos, String boundary, String head) throws IOException {
        bos.write(("--" + boundary + "\r\n" + head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends a RequestParam call: params become its caller map, the send map goes as query (GET)
     * or form (otherwise), header and verify maps go as headers, and the body is parsed into type
     * (a ResponseModel). needEncryption(): the encryption is not in the code base; bodies are sent
     * plain.
     */
    public <T> T request(RequestParam requestParam, Map<String, Object> params, Type type) throws Exception {
        requestParam.setCbdParamMap(params);
        Map<String, Object> send = requestParam.getSendMap();
        Map<String, String> headers = new HashMap<String, String>();
        if (requestParam.getHeaderMap() != null) {
            headers.putAll(requestParam.getHeaderMap());
        }
        if (requestParam.getVerifyMap() != null) {
            headers.putAll(requestParam.getVerifyMap());
        }
        if (requestParam.getMethod() == HttpUtil.Method.GET) {
            return execute("GET", withQuery(requestParam.getUrl(), send), headers, null, null, type);
        }
        return execute("POST", formatUrl(requestParam.getUrl()), headers,
                encode(send).getBytes(StandardCharsets.UTF_8), FORM, type);
    }
}
