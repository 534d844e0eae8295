// Stand-in for iFlytek speech SDK: an error with a code and a description.
package com.iflytek.cloud;

public class SpeechError extends Exception
{
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description)
    {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorDescription()
    {
        return description;
    }

    /** The description, with the code appended when withCode is true. */
    public String getPlainDescription(boolean withCode)
    {
        String d = description == null ? "" : description;
        return withCode ? d + "(错误码:" + errorCode + ")" : d;
    }
}
