// Stand-in for the maker's SDK: the HTTP methods of a request and the form encoding of its fields.
package com.core.sdk.utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil
{
    public enum Method
    {
        GET, POST
    }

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
}
