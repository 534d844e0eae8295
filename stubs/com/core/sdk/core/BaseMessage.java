// Stand-in for the maker's SDK: an android.os.Message addressed to a Location on the bus.
package com.core.sdk.core;

import android.os.Message;

public class BaseMessage
{
    private final Location location;
    private final Message message;

    public BaseMessage(Location location, Message message)
    {
        this.location = location;
        this.message = message;
    }

    public Location getLocation()
    {
        return location;
    }

    public Message getMessage()
    {
        return message;
    }
}
