// Stand-in for the maker's SDK: an event sent over the application's bus to a Location.
package com.core.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent
{
    private Location from;
    private Location to;
    private int what;
    private Object data;
    private HashMap<String, String> extra;

    public BaseEvent(Location to)
    {
        this.to = to;
    }

    public BaseEvent(Location to, int what)
    {
        this.to = to;
        this.what = what;
    }

    public BaseEvent(Location from, Location to)
    {
        this.from = from;
        this.to = to;
    }

    public BaseEvent(Location from, Location to, Object data)
    {
        this.from = from;
        this.to = to;
        this.data = data;
    }

    public Location getFrom()
    {
        return from;
    }

    public void setFrom(Location from)
    {
        this.from = from;
    }

    public Location getTo()
    {
        return to;
    }

    public void setTo(Location to)
    {
        this.to = to;
    }

    public int getWhat()
    {
        return what;
    }

    public void setWhat(int what)
    {
        this.what = what;
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    public HashMap<String, String> getExtra()
    {
        return extra;
    }

    public void setExtra(Map<String, String> extra)
    {
        this.extra = extra == null ? null : new HashMap<String, String>(extra);
    }

    @Override
    public String toString()
    {
        return "BaseEvent{what=" + what + ", from=" + from + ", to=" + to + "}";
    }
}
