// Stand-in for the maker's SDK: MD5 of a string's UTF-8 bytes as 32 lower-case hex digits.
package com.core.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util
{
    public static String toMd5(String s)
    {
        if (s == null)
            return null;
        try
        {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
