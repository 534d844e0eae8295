/*
 * Collects a new password twice and submits it with a phone number through
 * BindTelVerificationCodeToBindTask, either for registration or for a reset. The operate_type
 * extra is stored by createIntent as the enum name and parsed in onActionBarCreate. onCreate and
 * the task callbacks then read it, so the title, hint and success handling all follow it. Two text
 * watchers keep the submit button disabled until both fields hold text, and the click handler
 * checks the trimmed values before sending.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.task.BindTelVerificationCodeToBindTask.Operate_Type;

import roboguice.inject.InjectView;

public class NewPwdWritActivity extends SupperActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.edi_act_newpwd_writ_input)
    EditText passwordInput;

    @InjectView(R.id.edi_act_newpwd_writ_inputrepeat)
    EditText repeatInput;

    @InjectView(R.id.edi_act_newpwd_show_pwd)
    CheckBox showPasswordCheck;

    @InjectView(R.id.bt_act_newpwd_writ_complete)
    TextView submitButton;

    private Operate_Type operateType;

    /**
     * The enum is stored with name() and restored with valueOf, so operateType must not be null
     * here.
     */
    public static Intent createIntent(Context context, Operate_Type operateType, String phoneNumber) {
        Intent intent = new Intent(context, NewPwdWritActivity.class);
        intent.putExtra("operate_type", operateType.name());
        intent.putExtra("phoneNum", phoneNumber);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_newpwd_writ;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // valueOf throws if the extra is missing or names no constant; for a constant other than
        // Register or Set the menu stays null.
        operateType = Operate_Type.valueOf(getIntent().getStringExtra("operate_type"));
        ActionBarMenu actionBarMenu = null;
        if (operateType == Operate_Type.Register) {
            actionBarMenu = new ActionBarMenu("设置密码");
        } else if (operateType == Operate_Type.Set) {
            actionBarMenu = new ActionBarMenu("重设密码");
        }
        return actionBarMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupListeners();
        // Only registration changes the hint; a reset keeps the hint from the layout.
        if (operateType == Operate_Type.Register) {
            passwordInput.setHint("输入密码");
        }
    }

    private void setupListeners() {
        // Starts disabled because both fields begin empty; the text watchers enable it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        showPasswordCheck.setOnCheckedChangeListener(this);
        passwordInput.addTextChangedListener(passwordWatcher);
        repeatInput.addTextChangedListener(repeatWatcher);
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            // Values are trimmed here, but the watchers test untrimmed text, so input of only
            // spaces enables the button and is then rejected with a toast.
            String password = passwordInput.getText().toString().trim();
            String repeat = repeatInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(this, "请输入密码");
                return;
            }
            if (TextUtils.isEmpty(repeat)) {
                ToastUtil.show(this, "请输入确认密码");
                return;
            }
            // Compared after trimming, so "abc " and "abc" count as the same password.
            if (!(password.equals(repeat))) {
                ToastUtil.show(this, "两次输入密码不一致");
                return;
            }
            String phoneNumber = getIntent().getStringExtra("phoneNum");
            submitPassword(password, phoneNumber);
        }
    }

    /**
     * The progress dialog opens in onPreExecute; the failure path closes it and re-enables the
     * button so the user can retry.
     */
    private void submitPassword(String password, String phoneNumber) {
        new BindTelVerificationCodeToBindTask(this, password, operateType, phoneNumber) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                handleResult((Boolean) data);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (getOperateType() == Operate_Type.Register) {
                    ToastUtil.show(getContext(), "设置密码失败!");
                } else {
                    ToastUtil.show(getContext(), "重置密码失败!");
                }
                submitButton.setEnabled(true);
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }

            // Only a true result closes the dialog, shows success and finishes the activity.
            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                if (result) {
                    closeProgressDialog();
                    if (getOperateType() == Operate_Type.Register) {
                        ToastUtil.show(getContext(), "设置密码成功!");
                        // Registration hands the phone number and new password on as a login
                        // message, with this screen's location and the login screen's source
                        // location.
                        MainActivity.sendLoginMessage(BaseApplication.getDefaultMessageSender(),
                                NewPwdWritActivity.this.getLocation(),
                                LoginActivityNew.getSourceLocation(),
                                getPhoneNum(),
                                getPassword());
                    } else {
                        ToastUtil.show(getContext(), "重置密码成功!");
                        // the login screen signs in with the new password
                        setResult(RESULT_OK, new Intent().putExtra("uid", getPhoneNum()).putExtra("pwd", getPassword()));
                    }
                    NewPwdWritActivity.this.finish();

                }
            }
        }.execute();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches both fields together between visible and masked password input.
        if (isChecked) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            repeatInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            repeatInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Both watchers apply the same rule from opposite sides: submit is enabled only while both
     * fields are non-empty, e.g. "a" in one and "" in the other keeps it disabled.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String repeat = repeatInput.getText().toString();
            if (StringUtil.isNotEmpty(repeat)) {
                if (StringUtil.isEmpty(passwordInput.getText().toString())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    private TextWatcher repeatWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = passwordInput.getText().toString();
            if (StringUtil.isNotEmpty(password)) {
                if (StringUtil.isEmpty(repeatInput.getText().toString())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

}
