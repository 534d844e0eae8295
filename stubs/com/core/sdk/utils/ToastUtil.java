// Stand-in for the maker's SDK: shows a Toast on the main thread.
package com.core.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil
{
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg)
    {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String msg, final int duration)
    {
        if (context == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            Toast.makeText(context, msg == null ? "" : msg, duration).show();
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, msg == null ? "" : msg, duration).show();
            }
        });
    }
}
