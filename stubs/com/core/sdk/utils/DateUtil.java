// Stand-in for the maker's SDK: date formatting and parsing.
package com.core.sdk.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil
{
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    public static String formatDate(long millis, String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Milliseconds of a date text such as "2024-05-01", "2024-05-01 08:30:00" or "20240501".
     *
     * @throws IllegalArgumentException when the text matches no known form
     */
    public static long getMillonsByDateStr(String text)
    {
        if (text == null)
            throw new IllegalArgumentException("date is null");
        String t = text.trim();
        for (String p : PATTERNS)
        {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(t, pos);
            if (d != null && pos.getIndex() == t.length())
                return d.getTime();
        }
        throw new IllegalArgumentException("unknown date: " + text);
    }
}
