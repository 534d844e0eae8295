/*
 * Shows a reading setting as a title with a toggle bound to a SettingToggleItem. When the user
 * flips the toggle, the new value is written into the item first and then reported through
 * notifyItemClick with the holder's position, so the receiver sees the item already updated. Binds
 * and refreshes set the toggle with the listener detached, so they never trigger that report.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import recycler.ClickableItemHolder;
import com.pelverix.R;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.widget.MyToggleButton;

public class ReadSettingToggleHolder extends ClickableItemHolder implements CompoundButton.OnCheckedChangeListener {

    private TextView titleText;
    private MyToggleButton toggle;

    public ReadSettingToggleHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        titleText = (TextView) findView(R.id.item_read_setting_title);
        toggle = (MyToggleButton) findView(R.id.item_read_setting_right_toggle);
        // The listener is attached once here and detached only briefly during each bind.
        toggle.setOnCheckedChangeListener(this);
    }

    @Override
    protected void bindData() {
        SettingToggleItem item = (SettingToggleItem) getItem().getData();
        titleText.setText(item.getItemTitle());
        // Setting the toggle from the item is no user's change: the listener is off meanwhile.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(item.isCheck());
        toggle.setOnCheckedChangeListener(this);
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        bindData();
    }

    @Override
    protected void destroy() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingToggleItem item = (SettingToggleItem) getItem().getData();
        // The model is updated before notifying, so a handler that reads the item or rebinds the
        // row sees the new value.
        item.setCheck(isChecked);
        getItem().notifyItemClick(buttonView, position);
    }

}
