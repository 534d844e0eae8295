// Stand-in for the maker's SDK: thin wrapper over android.util.Log.
package com.core.sdk.core;

import android.util.Log;

public class LogUtil
{
    private static String t(Object tag)
    {
        return tag == null ? "LogUtil" : String.valueOf(tag);
    }

    public static void d(Object tag, String msg)
    {
        Log.d(t(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg)
    {
        Log.i(t(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg)
    {
        Log.w(t(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg)
    {
        Log.e(t(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg, Throwable tr)
    {
        Log.e(t(tag), String.valueOf(msg), tr);
    }
}
