package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.SendCodeTask;

import roboguice.inject.InjectView;

/**
 * 忘记密码：输入手机号，获取验证码后进入验证码页面
 */
public class InputPhoneNumberAcitivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_input_phone_edit)
    EditText phoneEdit;

    @InjectView(R.id.act_input_phone_next)
    TextView nextButton;

    private int requestCode;

    public static Intent createIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, InputPhoneNumberAcitivity.class);
        intent.putExtra("request_code", requestCode);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_input_phone_number;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("找回密码");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra("request_code", 0);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String phone = phoneEdit.getText().toString().trim();
        if (phone.length() != 11) {
            ToastUtil.show(this, "请输入正确的手机号");
            return;
        }
        nextButton.setEnabled(false);
        new SendCodeTask(this, phone, SupperActivity.getDeviceId(this)) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                if (Boolean.TRUE.equals(result)) {
                    // the login screen's result request goes on down the chain
                    startActivity(InputVerificationCodeActivity.createIntent(InputPhoneNumberAcitivity.this,
                            "86", phone, requestCode).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                    finish();
                } else {
                    ToastUtil.show(InputPhoneNumberAcitivity.this, "获取验证码失败");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                nextButton.setEnabled(true);
            }
        }.start();
    }
}
