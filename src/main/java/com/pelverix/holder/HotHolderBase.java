/*
 * Holds state shared by the hot card holders: the bound data, a stopped flag that subclasses such
 * as HotHolder12 read to end repeated work, and an optional HotModel. setHotModel does nothing
 * here; HotHolder0 overrides it to keep the model.
 */
package com.pelverix.holder;

import com.pelverix.model.HotModel;

import java.io.Serializable;

public abstract class HotHolderBase<T> implements DataBindable<T>, Serializable {

    private static final long serialVersionUID = 1L;

    private T data;
    /**
     * Package-visible so holders in this package can check it; stop sets it and nothing here
     * clears it.
     */
    boolean stopped = false;
    protected HotModel hotModel;

    @Override
    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public static long getDefaultId() {
        return 1L;
    }

    public void setHotModel(HotModel hotModel) {
    }

    @Override
    public void stop() {
        this.stopped = true;
    }
}
