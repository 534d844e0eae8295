// Stand-in for iFlytek speech SDK: no speech service is installed here, so checkServiceInstalled() is false
// and the app takes its "install the speech service" path.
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
        return false;
    }

    /** No engine parameters are known (e.g. "tts" speakers): returns null. */
    public String getParameter(String key)
    {
        return null;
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
