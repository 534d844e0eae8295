// Stand-in for the maker's SDK: the application with its message/event bus (delivers on the main thread).
package com.core.sdk.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import roboguice.RoboGuice;

public class BaseApplication extends Application
{
    static
    {
        // No annotation database is generated for this build.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    private static final List<MessageHandListener> listeners = new CopyOnWriteArrayList<MessageHandListener>();
    private static Handler mainHandler;
    private static DefaultMessageSenderListenerImpl defaultSender;
    private static BaseApplication baseInstance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        baseInstance = this;
        // A new application starts with an empty bus (receivers of an earlier one are gone).
        listeners.clear();
        synchronized (BaseApplication.class)
        {
            mainHandler = null;
        }
    }

    /** The running application when it is a BaseApplication, else null. */
    public static BaseApplication getBaseInstance()
    {
        return baseInstance;
    }

    public static synchronized Handler getBusHandler()
    {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    public static synchronized DefaultMessageSenderListenerImpl getDefaultMessageSender()
    {
        if (defaultSender == null)
            defaultSender = new DefaultMessageSenderListenerImpl(Location.any);
        return defaultSender;
    }

    // ---- listeners ----

    public static void addBusListener(MessageHandListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeBusListener(MessageHandListener listener)
    {
        listeners.remove(listener);
    }

    public static List<MessageHandListener> getBusListeners()
    {
        return listeners;
    }

    public void registerTtListener(MessageHandListener listener)
    {
        addBusListener(listener);
    }

    public void unRegisterTtListener(MessageHandListener listener)
    {
        removeBusListener(listener);
    }

    // ---- events ----

    public void sendEvent(BaseEvent event)
    {
        postEvent(event, 0);
    }

    public void sendEventDelayed(BaseEvent event, long delayMillis)
    {
        postEvent(event, delayMillis);
    }

    /** Delivers the event on the main thread to every registered receiver its target matches. */
    public static void postEvent(final BaseEvent event, long delayMillis)
    {
        if (event == null)
            return;
        getBusHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dispatchEvent(event);
            }
        }, Math.max(0L, delayMillis));
    }

    /** Calls executeEvent on the matching receivers now, on the calling thread. */
    public static void dispatchEvent(BaseEvent event)
    {
        Location to = event.getTo();
        for (MessageHandListener l : listeners)
        {
            if (to == null || to.matches(l))
            {
                try
                {
                    l.executeEvent(event);
                }
                catch (Exception e)
                {
                    LogUtil.e("BaseApplication", "executeEvent failed: " + event, e);
                }
            }
        }
    }

    // ---- messages ----

    public void sendMessage(BaseMessage message)
    {
        postMessage(message, 0);
    }

    public void sendMessageDelayed(BaseMessage message, long delayMillis)
    {
        postMessage(message, delayMillis);
    }

    /** Delivers the message on the main thread to the receivers at its location. */
    public static void postMessage(final BaseMessage message, long delayMillis)
    {
        if (message == null || message.getMessage() == null)
            return;
        final Message copy = Message.obtain(message.getMessage());
        getBusHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Location to = message.getLocation();
                for (MessageHandListener l : listeners)
                {
                    if (to == null || to.matches(l))
                    {
                        try
                        {
                            l.executeMessage(copy);
                        }
                        catch (Exception e)
                        {
                            LogUtil.e("BaseApplication", "executeMessage failed: what=" + copy.what, e);
                        }
                    }
                }
            }
        }, Math.max(0L, delayMillis));
    }

    // ---- main thread ----

    public void postRunOnUi(UITask task)
    {
        runOnMain(task);
    }

    public static void runOnMain(Runnable task)
    {
        if (task != null)
            getBusHandler().post(task);
    }
}
