// Stand-in for the maker's SDK: plain HTTP over HttpURLConnection (GET/POST of form fields).
package com.core.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil
{
    public enum Method
    {
        GET, POST
    }

    public static int CONNECT_TIMEOUT = 15000;
    public static int READ_TIMEOUT = 30000;

    /** Form-encodes the fields (UTF-8); null values are sent empty. */
    public static String encodeParams(Map<String, ?> params)
    {
        StringBuilder sb = new StringBuilder();
        if (params == null)
            return "";
        try
        {
            for (Map.Entry<String, ?> e : params.entrySet())
            {
                if (e.getKey() == null)
                    continue;
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                sb.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(ex);
        }
        return sb.toString();
    }

    public static String get(String url, Map<String, ?> params) throws IOException
    {
        return request(Method.GET, url, params);
    }

    public static String post(String url, Map<String, ?> params) throws IOException
    {
        return request(Method.POST, url, params);
    }

    /** Sends the request and returns the body as UTF-8 text; a non-2xx status throws IOException. */
    public static String request(Method method, String url, Map<String, ?> params) throws IOException
    {
        String query = encodeParams(params);
        String target = url;
        if (method == Method.GET && query.length() > 0)
            target = url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try
        {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method.name());
            if (method == Method.POST)
            {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " " + target);
            return readAll(conn.getInputStream());
        }
        finally
        {
            conn.disconnect();
        }
    }

    static String readAll(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                bos.write(buf, 0, n);
            return bos.toString("UTF-8");
        }
        finally
        {
            in.close();
        }
    }
}
