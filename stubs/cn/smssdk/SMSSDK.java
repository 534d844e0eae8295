// Stand-in for Mob SMS SDK: sends no SMS. Every request is answered on the main thread with a failure
// (the request's own event with RESULT_ERROR and a Throwable), so the app's failure path runs.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK
{
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    public static void registerEventHandler(EventHandler handler)
    {
        if (handler != null && !handlers.contains(handler))
            handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler)
    {
        handlers.remove(handler);
    }

    public static void unregisterAllEventHandler()
    {
        handlers.clear();
    }

    /** Sends no code: reports a failure to the registered handlers. */
    public static void getVerificationCode(String country, String phone)
    {
        final Throwable error = new UnsupportedOperationException("SMS service not available");
        final List<EventHandler> targets = new java.util.ArrayList<EventHandler>(handlers);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                for (EventHandler h : targets)
                    h.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error);
            }
        });
    }
}
