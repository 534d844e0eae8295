package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.model.DataLineImportItem;

/**
 * Steps of importing over a USB cable: picture, step name and what to do.
 */
public class DataLineImportAdapter extends BaseListAdapter<DataLineImportItem, Object> {

    public DataLineImportAdapter(Context context) {
        super(context);
    }

    public void appendItem(DataLineImportItem item, Object state) {
        addItem(item, state);
    }

    @Override
    public void bindRow(RowHolder<DataLineImportItem, Object> row, DataLineImportItem data, Object state, int position) {
        row.setIcon(data.getImageRes());
        row.title.setText(data.getStep());
        RowHolder.show(row.subtitle, data.getDesc());
    }
}
