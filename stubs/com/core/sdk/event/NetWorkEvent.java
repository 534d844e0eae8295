// Stand-in for the maker's SDK: an event telling that the network state changed.
package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

public class NetWorkEvent extends BaseEvent
{
    public enum NetWorkType
    {
        wifi, mobile, other, none
    }

    private final boolean available;
    private final NetWorkType netWorkType;

    public NetWorkEvent(Location to, boolean available, NetWorkType netWorkType)
    {
        super(to);
        this.available = available;
        this.netWorkType = netWorkType == null ? NetWorkType.none : netWorkType;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public NetWorkType getNetWorkType()
    {
        return netWorkType;
    }
}
