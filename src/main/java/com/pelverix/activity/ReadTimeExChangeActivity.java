/*
 * Shows the user's reading time for this week in minutes and lets them exchange it for a coupon.
 * onCreate loads the weekly total in a BaseTask and writes it, or a failure message, into
 * infoText. The exchange button starts a second BaseTask; the button stays disabled until that
 * task's onFinally runs.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.UserWeekReadTimeResult;
import com.pelverix.util.UserManager;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 阅读时长兑换：显示本周阅读时长，兑换阅点券
 */
public class ReadTimeExChangeActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_read_time_info)
    TextView infoText;

    @InjectView(R.id.act_read_time_exchange)
    TextView exchangeButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, ReadTimeExChangeActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_read_time_exchange;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("阅读时长兑换");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exchangeButton.setOnClickListener(this);
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return UserApi.getInstance().getUserWeekReadTimes();
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                UserWeekReadTimeResult week = (UserWeekReadTimeResult) result;
                // totalReadTime is in seconds
                infoText.setText("本周阅读时长：" + (week == null ? 0 : week.getTotalReadTime() / 60) + "分钟");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On a failed load the label shows a failure message instead of a time.
                infoText.setText("阅读时长加载失败");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Disabling the button blocks repeat requests while one is running; onFinally enables it
        // again whether the request succeeded or failed.
        exchangeButton.setEnabled(false);
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return UserApi.getInstance().getTimeExchangeCoupon();
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // Only Boolean.TRUE counts as success; null or any other value shows the
                // cannot-exchange toast.
                if (Boolean.TRUE.equals(result)) {
                    // The pending exchange flag in UserManager is cleared only after a successful
                    // exchange.
                    UserManager.setReadTimeExchangePending(false);
                    ToastUtil.show(ReadTimeExChangeActivity.this, "兑换成功");
                } else {
                    ToastUtil.show(ReadTimeExChangeActivity.this, "暂时不能兑换");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(ReadTimeExChangeActivity.this, "兑换失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                exchangeButton.setEnabled(true);
            }
        }.start();
    }
}
