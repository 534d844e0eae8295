// Stand-in for the maker's SDK: HTTP over okhttp3 (shared client, URL building, download).
package com.core.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpUtil
{
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient()
    {
        if (client == null)
        {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** The URL with the parameters appended as an encoded query (null values sent empty). */
    public static String appendParams(String url, Map<String, Object> params)
    {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null)
        {
            String q = HttpUtil.encodeParams(params);
            if (q.length() == 0)
                return url;
            return url + (url.contains("?") ? "&" : "?") + q;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        if (params != null)
        {
            for (Map.Entry<String, Object> e : params.entrySet())
            {
                if (e.getKey() != null)
                    b.addQueryParameter(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return b.build().toString();
    }

    /** Downloads the URL into the file (via a .tmp file); returns the file. */
    public static File download(String url, File target) throws IOException
    {
        Request request = new Request.Builder().url(url).get().build();
        Response response = getClient().newCall(request).execute();
        try
        {
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("HTTP " + response.code() + " " + url);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            File tmp = new File(target.getAbsolutePath() + ".tmp");
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(tmp);
            try
            {
                IOUtil.copy(in, out);
            }
            finally
            {
                out.close();
                in.close();
            }
            if (target.exists())
                target.delete();
            if (!tmp.renameTo(target))
                throw new IOException("cannot move " + tmp + " to " + target);
            return target;
        }
        finally
        {
            response.close();
        }
    }
}
