// Stand-in for Umeng share/sign-in: signs nobody in. getPlatformInfo reports an error to its listener on the
// main thread; there is no pending sign-in to restore.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI
{
    /** The action code reported with the error. */
    public static final int ACTION_GET_PROFILE = 0;

    private static UMShareAPI instance;

    private UMShareAPI()
    {
    }

    public static synchronized UMShareAPI get(Context context)
    {
        if (instance == null)
            instance = new UMShareAPI();
        return instance;
    }

    /** Signs nobody in: the listener's onError follows (the platform is not available here). */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener)
    {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onError(platform, ACTION_GET_PROFILE, new UnsupportedOperationException(platform + " 登录不可用"));
            }
        });
    }

    /** No sign-in is ever pending, so nothing is restored and the listener is not called. */
    public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState, UMAuthListener listener)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void onSaveInstanceState(Bundle outState)
    {
    }

    public void release()
    {
    }
}
