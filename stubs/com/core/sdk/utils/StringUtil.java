// Stand-in for the maker's SDK: string helpers.
package com.core.sdk.utils;

import com.google.gson.JsonParser;

import java.util.Locale;

public class StringUtil
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }

    /** Lower case (Locale.US); null stays null. */
    public static String toLowerCase(String s)
    {
        return s == null ? null : s.toLowerCase(Locale.US);
    }

    /** Removes line breaks and surrounding white space; null stays null. */
    public static String replaceTrim_R_N(String s)
    {
        if (s == null)
            return null;
        return s.replace("\r", "").replace("\n", "").trim();
    }

    /** The last path segment of a path or URL (query removed). */
    public static String getFileName(String path)
    {
        if (path == null)
            return null;
        String p = path;
        int q = p.indexOf('?');
        if (q >= 0)
            p = p.substring(0, q);
        int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /** True when the text parses as a JSON object or array. */
    public static boolean isValidJsonStr(String s)
    {
        if (isEmpty(s))
            return false;
        String t = s.trim();
        if (!(t.startsWith("{") || t.startsWith("[")))
            return false;
        try
        {
            JsonParser.parseString(t);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
