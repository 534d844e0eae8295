// Stand-in for the maker's SDK: a sender that puts events and messages on the application's bus.
package com.core.sdk.core;

import android.os.Message;

public class DefaultMessageSenderListenerImpl implements MessageSendListener
{
    private final Location location;

    public DefaultMessageSenderListenerImpl(Location location)
    {
        this.location = location;
    }

    public Location getLocation()
    {
        return location;
    }

    @Override
    public void sendEvent(BaseEvent event)
    {
        if (event != null && event.getFrom() == null && !location.isAny())
            event.setFrom(location);
        BaseApplication.postEvent(event, 0);
    }

    @Override
    public void sendMessage(Message msg)
    {
        BaseApplication.postMessage(new BaseMessage(location, msg), 0);
    }

    @Override
    public void sendEmptyMessage(int what)
    {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessage(msg);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMillis)
    {
        BaseApplication.postMessage(new BaseMessage(location, msg), delayMillis);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMillis)
    {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessageDelayed(msg, delayMillis);
    }
}
