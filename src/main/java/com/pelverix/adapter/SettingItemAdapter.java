/*
 * Lists the options of one reading setting. It replaces the base getView so each row uses
 * SettingCheckHolder instead of a RowHolder. Each bind copies the UserCenterItemLine's title and
 * selection into a new SettingCheckItem and binds that.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.SettingCheckHolder;
import com.pelverix.model.SettingCheckItem;
import com.pelverix.model.UserCenterItemLine;

import recycler.AdapterItem;

/**
 * Options of a setting (page animation, screen time, speaker): the title, the chosen one ticked,
 * each row a SettingCheckHolder.
 */
public class SettingItemAdapter extends BaseListAdapter<UserCenterItemLine, Object> {

    public SettingItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingCheckHolder holder;
        // A recycled view is reused only when its tag is a SettingCheckHolder; otherwise the row
        // layout is inflated again.
        if (convertView != null && convertView.getTag() instanceof SettingCheckHolder) {
            holder = (SettingCheckHolder) convertView.getTag();
        } else {
            holder = new SettingCheckHolder(LayoutInflater.from(context).inflate(R.layout.item_read_setting_check, parent, false), context);
        }
        UserCenterItemLine line = getItem(position).getData();
        // A new SettingCheckItem is made on every bind, so the holder never changes the
        // UserCenterItemLine; the selection is read again from the line each time.
        SettingCheckItem item = new SettingCheckItem();
        item.setItemTitle(line.getTitle());
        item.setCheck(line.isSelected());
        holder.bind(new AdapterItem(item, null), position);
        return holder.getRootView();
    }
}
