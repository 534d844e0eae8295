package com.pelverix.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the texts a {@link VerticalRollingTextView} rolls through.
 */
public abstract class DataSetAdapter<T> {

    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Text shown for one item. */
    protected abstract String getText(T item);

    public int getCount() {
        return data.size();
    }

    public T getItem(int index) {
        return data.get(index);
    }

    public String getTextAt(int index) {
        return getCount() == 0 ? "" : getText(data.get(index % getCount()));
    }
}
