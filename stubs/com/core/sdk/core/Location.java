// Stand-in for the maker's SDK: the address of a message/event receiver (a class name, or any).
package com.core.sdk.core;

import java.io.Serializable;

public class Location implements Serializable
{
    /** Broadcast address: every registered receiver gets the event. */
    public static final Location any = new Location("*");

    private final String uri;

    public Location(String uri)
    {
        this.uri = uri;
    }

    public String getUri()
    {
        return uri;
    }

    public boolean isAny()
    {
        return "*".equals(uri);
    }

    /** True when a receiver object is addressed by this location (its class name, or any). */
    public boolean matches(Object receiver)
    {
        if (receiver == null)
            return false;
        if (isAny())
            return true;
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass())
        {
            if (c.getName().equals(uri))
                return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Location && ((Location) o).uri != null && ((Location) o).uri.equals(uri);
    }

    @Override
    public int hashCode()
    {
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public String toString()
    {
        return uri;
    }
}
