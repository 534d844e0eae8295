// Stand-in for the maker's SDK: a piece of work to run on the main thread, with optional data.
package com.core.sdk.core;

import android.content.Context;
import android.os.Bundle;

public abstract class UITask implements Runnable
{
    private final Context context;
    private final Object data;

    public UITask()
    {
        this(null, null);
    }

    public UITask(Context context)
    {
        this(context, null);
    }

    public UITask(Context context, Object data)
    {
        this.context = context;
        this.data = data;
    }

    public Context getContext()
    {
        return context;
    }

    public Object getData()
    {
        return data;
    }

    /** The data as a Bundle (empty when the task carries none). */
    public Bundle getExtra()
    {
        return data instanceof Bundle ? (Bundle) data : new Bundle();
    }

    @Override
    public abstract void run();
}
