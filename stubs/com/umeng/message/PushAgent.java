// Stand-in for Umeng push: registers nothing and receives no pushes.
package com.umeng.message;

import android.content.Context;

public class PushAgent
{
    private static PushAgent instance;
    private boolean started = false;

    private PushAgent()
    {
    }

    public static synchronized PushAgent getInstance(Context context)
    {
        if (instance == null)
            instance = new PushAgent();
        return instance;
    }

    public void onAppStart()
    {
        // Only sets a flag; Umeng's onAppStart reports the app start.
        started = true;
    }

    public boolean isStarted()
    {
        return started;
    }
}
