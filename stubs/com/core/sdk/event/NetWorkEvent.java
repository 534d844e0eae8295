// Stand-in for the maker's SDK: an event telling that the network state changed.
package com.core.sdk.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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

    /** An event (to every receiver) describing the current network state. */
    public static NetWorkEvent fromContext(Context context)
    {
        NetworkInfo info = null;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        }
        catch (Exception ignored)
        {
        }
        if (info == null || !info.isConnected())
            return new NetWorkEvent(Location.any, false, NetWorkType.none);
        NetWorkType type = info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkType.wifi
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetWorkType.mobile : NetWorkType.other;
        return new NetWorkEvent(Location.any, true, type);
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
