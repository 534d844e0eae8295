// Stand-in for the maker's SDK: a sender on the application's message/event bus.
package com.core.sdk.core;

import android.os.Message;

public interface MessageSendListener
{
    void sendEvent(BaseEvent event);

    void sendMessage(Message msg);

    void sendEmptyMessage(int what);

    void sendMessageDelayed(Message msg, long delayMillis);

    void sendEmptyMessageDelayed(int what, long delayMillis);
}
