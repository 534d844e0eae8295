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
import com.pelverix.exception.YZMErrorException;
import com.pelverix.model.User;
import com.pelverix.task.BindTelVerificationCodeToBindTask.Operate_Type;
import com.pelverix.task.LoginTask;
import com.pelverix.task.VerifyCodeTask;

import roboguice.inject.InjectView;

/**
 * 输入短信验证码；验证通过后：
 * 手机号登录（请求码1）已注册的号码直接登录，新号码设置密码注册；忘记密码（请求码2）重设密码，结果转给登录页
 */
public class InputVerificationCodeActivity extends SupperActivity implements View.OnClickListener {

    /** LoginActivityNew.REQUEST_INPUT_PHONE：找回密码 */
    private static final int REQUEST_FORGET_PASSWORD = 2;

    @InjectView(R.id.act_input_code_tip)
    TextView tipText;

    @InjectView(R.id.act_input_code_edit)
    EditText codeEdit;

    @InjectView(R.id.act_input_code_submit)
    TextView submitButton;

    private String areaCode, mobile;
    private int requestCode;

    public static Intent createIntent(Context context, String areaCode, String mobile, int requestCode) {
        Intent intent = new Intent(context, InputVerificationCodeActivity.class);
        intent.putExtra("area_code", areaCode);
        intent.putExtra("mobile", mobile);
        intent.putExtra("request_code", requestCode);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_input_verification_code;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("输入验证码");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        areaCode = getIntent().getStringExtra("area_code");
        mobile = getIntent().getStringExtra("mobile");
        requestCode = getIntent().getIntExtra("request_code", 0);
        tipText.setText("验证码已发送至 +" + areaCode + " " + mobile);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String code = codeEdit.getText().toString().trim();
        if (code.length() == 0) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }
        submitButton.setEnabled(false);
        new VerifyCodeTask(this, areaCode, mobile, code, 0) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                if (requestCode != REQUEST_FORGET_PASSWORD) {
                    loginByCode();
                } else {
                    startActivity(NewPwdWritActivity.createIntent(InputVerificationCodeActivity.this, Operate_Type.Set, mobile)
                            .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                    finish();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(InputVerificationCodeActivity.this, e instanceof YZMErrorException ? "验证码错误" : "验证失败，请重试");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                submitButton.setEnabled(true);
            }
        }.start();
    }

    /**
     * 手机号登录：号码刚通过验证，已注册的号码不用密码即登录(结果交给登录页)，新号码去设置密码注册
     */
    private void loginByCode() {
        new LoginTask(this, mobile, "") {
            @Override
            protected boolean shouldShowProgress() {
                return false;
            }

            @Override
            protected void onUserLoaded(User user) throws Exception {
                super.onUserLoaded(user);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                startActivity(NewPwdWritActivity.createIntent(InputVerificationCodeActivity.this, Operate_Type.Register, mobile));
                finish();
            }
        }.execute();
    }
}
