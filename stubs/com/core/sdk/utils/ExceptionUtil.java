// Stand-in for the maker's SDK: exception text helpers.
package com.core.sdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil
{
    /** The message, or the class name when there is none. */
    public static String getErrorMessage(Throwable e)
    {
        if (e == null)
            return "";
        String m = e.getMessage();
        return m == null || m.length() == 0 ? e.getClass().getName() : m;
    }

    public static String getStackTrace(Throwable e)
    {
        if (e == null)
            return "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
