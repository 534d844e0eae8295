// Stand-in for the helper named LZ77: its only used member, k3(), hides a value.
package com.ckdroid.lz77;

public class LZ77
{
    /** The value is hidden; nothing is decoded or rebuilt here. */
    public static String k3()
    {
        return "";
    }
}
