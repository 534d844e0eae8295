// Stand-in for iFlytek speech SDK: result codes.
package com.iflytek.cloud;

public class ErrorCode
{
    public static final int SUCCESS = 0;
}
