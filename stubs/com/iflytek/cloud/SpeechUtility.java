// Stand-in for iFlytek speech SDK: the speech service is the silent SpeechSynthesizer stand-in, so
// checkServiceInstalled() is true; its voices are listed under the "tts" parameter.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility
{
    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params)
    {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params)
    {
        if (utility == null)
            utility = new SpeechUtility(context == null ? null : context.getApplicationContext(), params);
        return utility;
    }

    public static synchronized SpeechUtility getUtility()
    {
        return utility;
    }

    public boolean checkServiceInstalled()
    {
        return true;
    }

    /** "tts": the voices of the stand-in engine; no other parameter is known (null). */
    public String getParameter(String key)
    {
        if (!"tts".equals(key))
            return null;
        return "{\"ret\":0,\"result\":{\"tts\":[{\"name\":\"xiaojing\",\"nickname\":\"小婧\"},"
                + "{\"name\":\"xiaoyan\",\"nickname\":\"小燕\"},{\"name\":\"xiaofeng\",\"nickname\":\"小峰\"}]}}";
    }

    /** There is no engine settings screen to open. */
    public boolean openEngineSettings(String engine)
    {
        return false;
    }

    public String getInitParams()
    {
        return params;
    }

    public Context getContext()
    {
        return context;
    }
}
