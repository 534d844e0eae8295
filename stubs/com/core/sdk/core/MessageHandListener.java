// Stand-in for the maker's SDK: a receiver on the application's message/event bus.
package com.core.sdk.core;

import android.os.Message;

public interface MessageHandListener
{
    void executeEvent(BaseEvent event);

    void executeMessage(Message message);
}
