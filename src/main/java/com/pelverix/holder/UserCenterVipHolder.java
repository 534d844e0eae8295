/*
 * Extends the user-center row with a VIP button whose label depends on whether the user has VIP
 * time left. Tapping the button opens VipOpenActivity and logs a tracking event.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.VipOpenActivity;
import com.pelverix.model.VipInfo;
import com.pelverix.util.EventTracker;
import com.pelverix.util.UserManager;

import java.util.HashMap;

public class UserCenterVipHolder extends UserCenterItemHolder implements View.OnClickListener {
    @Override
    protected void onInitViews(View holderView) {
        // The parent sets up its own views first, and the button is then found in the same row.
        super.onInitViews(holderView);
        vipButton = find(R.id.item_user_center_right_btn);
        vipButton.setOnClickListener(this);
    }

    @Override
    protected void onRefreshView() {
        super.onRefreshView();
        if (this.isVipActive()) {
            vipButton.setText("续期");
        } else {
            vipButton.setText("开通");
        }

    }

    private TextView vipButton;

    private boolean isVipActive() {
        VipInfo vipInfo = UserManager.getVipInfo();
        // A missing VipInfo counts as zero, so the button reads 开通. Any positive free time gives
        // 续期.
        return (vipInfo!=null?vipInfo.getVipFreeTime():0) > 0;
    }

    public UserCenterVipHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void onClick(View v) {
        if (v == vipButton){
           getMyContext().startActivity(VipOpenActivity.getLaunchIntent(getMyContext(),true));
            HashMap<String, String> map = new HashMap<String, String>();
            // The event records the button's current label, which tells renewals apart from first
            // openings.
            map.put("Person_VIP_Recharge", vipButton.getText().toString());
            EventTracker.onEvent(getMyContext(), "Person_VIP_Recharge", map);
        }
    }
}
