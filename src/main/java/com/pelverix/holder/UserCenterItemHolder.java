/*
 * Shows a user-center line's title in its row, and both binding and refreshing go through the same
 * method.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.UserCenterItemLine;

/**
 * Row of the user center: the line's title; subclasses add their right-hand part.
 */
public class UserCenterItemHolder extends BaseViewHolder<UserCenterItemLine, Object> {

    private TextView titleText;

    public UserCenterItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View holderView) {
        // Looked up once when the views are set up. If the id is missing the field stays null, and
        // onRefreshView then skips the text.
        titleText = find(R.id.item_user_center_title);
    }

    @Override
    protected void onBindItem() {
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        // When there is no item or no data, the title is set to an empty string.
        UserCenterItemLine line = getItem() == null ? null : getItem().getData();
        if (titleText != null) titleText.setText(line == null ? "" : line.getTitle());
    }
}
