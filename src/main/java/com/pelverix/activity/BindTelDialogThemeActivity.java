/*
 * Collects a phone number and a text-message code, then binds the phone to the logged-in user or,
 * in change mode, replaces the user's current phone. A code is requested either through the SMS
 * SDK or through the server, depending on the area code, and both routes end in
 * onVerificationCodeSent, which starts a 60-second countdown on the code button. The bind button
 * then takes one of three routes: changeTel in change mode, a direct bindTel when the typed number
 * equals the preset one, or verifyCode followed by bindTel. The shared state is the typed
 * phoneNumber, the chosen countryCode, the preset originalPhone and the single countdown timer.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.UserTelRepeatException;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.task.ChangeTelTask;
import com.pelverix.task.SendCodeTask;
import com.pelverix.task.VerifyCodeTask;
import com.pelverix.util.UserManager;
import com.pelverix.widget.CountryCodePicker;

import roboguice.inject.InjectView;

/**
 * 绑定手机号弹窗
 */
public class BindTelDialogThemeActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_bindtel_dialog_theme_container)
    private View                       container;
    @InjectView(R.id.act_bindtel_dialog_theme_close)
    private ImageView                closeButton;
    @InjectView(R.id.act_bindtel_dialog_theme_choose_country)
    private TextView                   chooseCountryButton;
    @InjectView(R.id.act_bindtel_dialog_theme_phone)
    private EditText                   phoneInput;
    @InjectView(R.id.act_bindtel_dialog_theme_verCode)
    private EditText                   verCodeInput;
    @InjectView(R.id.act_bindtel_dialog_theme_getCode)
    private TextView                   getCodeButton;
    @InjectView(R.id.act_bindtel_dialog_theme_bind)
    private TextView                   bindButton;
    @InjectView(R.id.act_bindtel_dialog_theme_go_login_layout)
    private View                       goLoginLayout;

    @InjectView(R.id.act_bindtel_dialog_theme_go_login)
    private TextView                   goLoginButton;

    private CountryCodePicker          countryPicker;

    /**
     * Set from the trimmed input on each code request and each bind tap. The task callbacks later
     * read this field, not the input box, so edits made while a task runs do not change the number
     * it acts on.
     */
    private String                     phoneNumber;
    private final int                  sendType           = 0;

    /**
     * 用户选择的国家区号，默认为中国的86
     */
    private String                     countryCode = "86";

    /**
     * Copy of the "phone_number" extra. When it is non-empty, typing exactly this number hides the
     * code fields and lets the bind tap skip verification.
     */
    String                             originalPhone;
    /**
     * Read from the "isChange" extra, so it is true only for intents built by createChangeIntent.
     */
    boolean                            changeMode;

    /**
     * Shown only for a temporary user; a missing user or a normal account hides it.
     */
    @InjectView(R.id.act_bindtel_dialog_theme_tip)
    View tipView;

    /**
     * 普通绑定手机号 调用
     */
    public static Intent createIntentWithPhone(Context context, String tel) {
        // The extra is added only for a non-empty number. Without it, onCreate leaves the input
        // blank and originalPhone null.
        Intent intent = new Intent(context, BindTelDialogThemeActivity.class);
        if (StringUtil.isNotEmpty(tel))
            intent.putExtra("phone_number", tel);
        return intent;
    }

    /**
     * 带充值手机号的绑定调用
     * @param rechargeTel  充值手机号
     */
    public static Intent createIntentWithPhones(Context context, String tel,String rechargeTel) {
        // Builds the same intent as createIntentWithPhone and also adds the recharge number as a
        // separate extra when it is non-empty.
        Intent intent = new Intent(context, BindTelDialogThemeActivity.class);
        if (StringUtil.isNotEmpty(tel))
            intent.putExtra("phone_number", tel);
        if (StringUtil.isNotEmpty(rechargeTel))
            intent.putExtra("recharge_phone_number", rechargeTel);
        return intent;
    }


    public static Intent createChangeIntent(Context context) {
        Intent intent = new Intent(context, BindTelDialogThemeActivity.class);
        // Carries no phone number, so originalPhone stays empty, no watcher is attached and the
        // code fields stay visible in change mode.
        intent.putExtra("isChange", true);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bindtel_dialog_theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupperApplication.addActivity(this);
        chooseCountryButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        goLoginButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        String phone = getIntent().getStringExtra("phone_number");
        if (StringUtil.isNotEmpty(phone)) {
            phoneInput.setText(phone);
        }

        User user = UserManager.getLoginUser();

        if(user!=null && user.isTempUser()){
            tipView.setVisibility(View.VISIBLE);
        }else{
            tipView.setVisibility(View.GONE);
        }

        // The login prompt is hidden only for a normal logged-in account. With no user or a
        // temporary one, it shows the login text underlined in grey. The span's own onClick is
        // empty, and taps are handled by the click listener registered on goLoginButton above.
        if (user != null && !user.isTempUser()) {
            goLoginLayout.setVisibility(View.GONE);
        }else {

            SpannableStringBuilder style = new SpannableStringBuilder(
                    "立即登录");

            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(Color.parseColor("#919191"));
                }

            }, 0,
                    "立即登录".length(), 0);

            goLoginButton.setText(style);

            goLoginLayout.setVisibility(View.VISIBLE);
        }

        originalPhone = getIntent().getStringExtra("phone_number");

        // The watcher is attached only when a number was preset, and each edit reruns
        // updateVerifyViews. The direct call sets the first state, which hides the code fields
        // because the input was just filled with that same number.
        if (StringUtil.isNotEmpty(originalPhone)) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateVerifyViews();
                }
            });
            updateVerifyViews();
        }

        changeMode = getIntent().getBooleanExtra("isChange", false);

        if (changeMode) {
            bindButton.setText("更换");
        }

    }


    /**
     * Shows the code button and code input only while the typed text differs from originalPhone.
     * For example, a preset "13800000000" with "13800000001" typed shows them again. With no
     * preset number it changes nothing.
     */
    private void updateVerifyViews() {
        if (!StringUtil.isEmpty(originalPhone)) {
            String editPhone = phoneInput.getText().toString();

            if (originalPhone.equalsIgnoreCase(editPhone)) {
                getCodeButton.setVisibility(View.GONE);
                verCodeInput.setVisibility(View.GONE);
            } else {
                getCodeButton.setVisibility(View.VISIBLE);
                verCodeInput.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the picker and removes every SMS SDK handler, so a late SDK callback finds no
        // handler from this activity. Exceptions here are ignored so that the timer below is still
        // cancelled.
        try {
            if (countryPicker != null)
                countryPicker.dismiss();
            SMSSDK.unregisterAllEventHandler();
        } catch (Exception e) {

        }
        // Cancelling stops onTick and onFinish from writing to the code button after the activity
        // is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v == chooseCountryButton) {// 点击选择国家相关
            // The picker is built lazily on the first tap and then reused for later taps.
            if (countryPicker == null) {
                initCountryPicker();
            }
            countryPicker.show();
        } else if (v == getCodeButton) {// 获取验证码相关
            // The empty check runs before the format check, so a blank box always gets the
            // empty-number toast first.
            phoneNumber = phoneInput.getEditableText().toString().trim();
            if (StringUtil.isEmpty(phoneNumber)) {
                ToastUtil.show(this, "手机号不能为空！");
                return;
            }
            // 验证手机号格式是否正确
            PhoneNumberUtil.Phone_Type phoneType = PhoneNumberUtil.isValidPhoneNumber(phoneNumber);
            // The format check applies only to area code 86. Other codes are sent unchecked, even
            // though phoneType is always computed.
            if("86".equals(countryCode)){//中国判断手机号，国外不检测手机号
                if (phoneType == PhoneNumberUtil.Phone_Type.invalid) {
                    ToastUtil.show(this, "请输入正确的手机号码");
                    return;
                } else if (phoneType == PhoneNumberUtil.Phone_Type.unknow) {
                    ToastUtil.show(this, "未识别到的手机号段");
                    return;
                }
            }
            sendVerificationCode(phoneNumber, countryCode);
        } else if (v == bindButton) {// 绑定手机号相关
            phoneNumber = phoneInput.getEditableText().toString().trim();
            if (StringUtil.isEmpty(phoneNumber)) {
                ToastUtil.show(this, "请先填写手机号");
                return;
            }
            String phoneVerifyCode = verCodeInput.getEditableText().toString().trim();
            // Change mode sends the user's current tel, the new number and the typed code to the
            // server in one task. The code is not checked for emptiness here.
            if (changeMode) {
                User local = UserManager.getLoginUser();
                if (local == null) {
                    ToastUtil.show(this, "请先登录");
                    return;
                } else {
                    changeTel(local.getTel(), phoneNumber, phoneVerifyCode);
                }
            } else {
                // A number equal to the preset one is bound without a code, which matches the
                // hidden code fields. Any other number needs a non-empty code, and verifyCode
                // checks that code with the server before bindTel runs.
                if (!StringUtil.isEmpty(originalPhone) && originalPhone.equals(phoneNumber)) {
                    User local = UserManager.getLoginUser();
                    if (local == null) {
                        ToastUtil.show(this, "请先登录");
                    } else {
                        bindTel(local.getUserID(), phoneNumber);
                    }
                } else {
                    if (StringUtil.isEmpty(phoneVerifyCode)) {
                        ToastUtil.show(this, "验证码不能为空！");
                    } else {
                        verifyCode(phoneVerifyCode, countryCode);
                    }
                }
            }

        } else if (v == goLoginButton) {// 立即登录相关
            startActivity(LoginActivityNew.createIntent(this));
        } else if (v == closeButton) {
            finish();
        }
    }

    /**
     * 验证手机验证码
     * 
     * @param verifyCode 验证码
     * @param areaCode 国家区号
     */
    private void verifyCode(String verifyCode, String areaCode) {
        // The dialog opened in onPreExecute is closed in onException. The success path goes on to
        // bindTel, whose own task closes the dialog in onFinally.
        new VerifyCodeTask(this, areaCode, phoneNumber, verifyCode, sendType) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在验证...");
            }

            // onSuccess below casts the result and routes it here. VerifyCodeTask throws for a
            // bad code, so success means the code passed.
            protected void handleSuccess(Boolean result) throws Exception {
                super.onSuccess(result);
                User local = UserManager.getLoginUser();
                if (local == null) {
                    ToastUtil.show(BindTelDialogThemeActivity.this, "请先登录");
                } else {
                    bindTel(local.getUserID(), phoneNumber);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Every failure, network errors included, is reported to the user as a wrong code.
                super.onException(e);
                closeProgressDialog();
                ToastUtil.show(getContext(), "验证码输入错误,请重新输入");
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                handleSuccess((Boolean) result);
            }
        }.execute();
    }

    /**
     * 更换手机号码
     * 
     * @param oldTel 原手机号
     * @param newPhone 新手机号
     * @param verifyCode 验证码
     */
    private void changeTel(String oldTel, String newPhone, String verifyCode) {
        // There is no onException override here, so failures are left to the base task, while
        // onFinally still closes the dialog on both outcomes.
        new ChangeTelTask(this, oldTel, newPhone, verifyCode) {
            protected void handleSuccess(Boolean result) throws Exception {
                super.onSuccess(result);
                ToastUtil.show(getContext(), "更改手机号成功!");
                // After the server accepts the change, MainActivity is told the user was updated.
                // The cached login user then gets the new tel and is saved, so later getTel calls
                // return the new number.
                MainActivity.sendUserUpdateEvent(BaseApplication.getDefaultMessageSender(), getLocation());
                User user = UserManager.getLoginUser();
                if (user != null) {
                    user.setTel(getNewTel());
                    UserManager.saveLoginUser(user);
                }
                finish();
            }
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在更改...");
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                handleSuccess((Boolean) result);
            }
        }.execute();
    }

    /**
     * 验证码验证正确后，绑定手机号码
     */
    private void bindTel(String userId, String tel) {
        // Binds the number for the given user id without a code. Callers reach it only after the
        // code passed or when the number equals the preset one.
        new BindTelVerificationCodeToBindTask(this, userId, tel) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在绑定手机...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void handleSuccess(Boolean result) throws Exception {
                super.onSuccess(result);
                // A false result shows nothing and leaves this screen open for another try. Only a
                // true result notifies the other screens and finishes.
                if (result) {
                    ToastUtil.show(getContext(), "绑定手机成功...");
                    User user = UserManager.getLoginUser();
                    if (user != null) {
                        // 发送更改tel的event
                        String tel = getTel();
                        String lgaxy = user.getLgaxy();
                        // Two notifications go out. One is a tel-bound event to MainActivity with
                        // the tel and the user's lgaxy value. The other is a BaseEvent addressed
                        // to any location, with what set to WHAT_TEL_CHANGED and the tel as its
                        // payload.
                        MainActivity.sendTelBoundEvent(BaseApplication.getDefaultMessageSender(), getLocation(), tel, lgaxy);
                        BaseEvent baseEvent = new BaseEvent(getLocation(), Location.any, tel);
                        baseEvent.setWhat(SettingService.WHAT_TEL_CHANGED);
                        sendEvent(baseEvent);
                    }
                    finish();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A UserTelRepeatException shows the exception message in a tip dialog whose
                // dismiss callback does nothing. Every other failure shows a retry toast. Unlike
                // the verify task, this override does not call super.onException.
                if (e instanceof UserTelRepeatException) {
                    SupperActivity.showTipDialog(BindTelDialogThemeActivity.this, "提示", e.getMessage(), "确定", new ProxyOnDismissListener.DialogCloseCallBack() {
                        @Override
                        public void onDismiss(Context context, Bundle bundle) {

                        }
                    }, null);
                } else {
                    ToastUtil.show(getContext(), "绑定手机失败,请重试!");
                }
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                handleSuccess((Boolean) result);
            }
        }.execute();
    }

    @Override
    public void executeMessage(Message msg) {
        // Messages with what 0 come from SmsEventHandler. obj holds "phone#areaCode", so "123#86"
        // gives phone "123" and area "86". arg1 carries the SDK event and arg2 its result; only
        // event 2 with a complete result counts as sent.
        if (msg.what == 0) {
            String[] info = ((String) msg.obj).split("#");
            String phone = info[0];
            String areaCode = info[1];
            boolean sent = msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE && msg.arg2 == SMSSDK.RESULT_COMPLETE;
            onVerificationCodeSent(sent, phone, areaCode);
        }
    }

    /**
     * 发送验证码
     * 
     * @param phone 手机
     * @param countryCode 国家区号
     */
    private void sendVerificationCode(String phone, String countryCode) {
        // UserManager.useSmsSdk decides the route from the area code. The SMS route passes both
        // area and phone to the SDK, while the server route sends only the phone with the session
        // id.
        if (UserManager.useSmsSdk(countryCode)) {
            // 通过短信SDK发送验证码
            sendSmsVerificationCode(countryCode, phone);
        } else {
            // 通过服务器获取验证码
            fetchVerificationCode(phone);
        }
    }

    /**
     * 发送短信验证码
     * 
     * @param areaCode 国家区号
     * @param phone 手机
     */
    private void sendSmsVerificationCode(String areaCode, String phone) {
        // Earlier handlers are cleared first, so only the handler for the latest request forwards
        // events and a second tap replaces the first one's phone and area. The code button stays
        // disabled until a failure re-enables it or the countdown ends.
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(new SmsEventHandler(phone, areaCode));
        showProgressDialog("正在获取验证码");
        getCodeButton.setEnabled(false);
        SMSSDK.getVerificationCode(areaCode, phone);
    }

    /**
     * 获取手机验证码
     * 
     * @param phone 手机
     */
    private void fetchVerificationCode(String phone) {
        String sessionId = SupperActivity.getSessionId(this);
        new SendCodeTask(this, phone, sessionId) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                // The task result is read as a Boolean and passed to onVerificationCodeSent with
                // the countryCode field current at that moment. True starts the countdown and
                // false re-enables the button.
                handleSuccess((Boolean) result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在获取验证码");
                getCodeButton.setEnabled(false);
            }

            protected void handleSuccess(Boolean result) throws Exception {
                onVerificationCodeSent(result, getPhone(), countryCode);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A thrown error re-enables the button so the user can ask again, and onFinally
                // closes the dialog on both outcomes.
                super.onException(e);
                getCodeButton.setEnabled(true);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 发送验证码结果,处理ui
     * 
     * @param result 是否发送成功
     * @param phone 手机
     * @param areaCode 国家区号
     */
    private void onVerificationCodeSent(boolean result, String phone, String areaCode) {
        // The dialog is closed here too, because the SMS route has no task onFinally to close it.
        closeProgressDialog();
        if (result) {
            // A success with an empty areaCode does nothing more: no toast and no countdown.
            // Otherwise any running timer is cancelled before a new one of 60000 ms, ticking every
            // 1000 ms, starts, so only one timer ever writes to the button.
            if (!StringUtil.isEmpty(areaCode)) {
                ToastUtil.show(SupperApplication.getAppContext(), "验证码已发送至" + phone + ",请注意查收");
                try {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new VerificationCountDownTimer(60 * 1000, 1000);
                    countDownTimer.start();
                } catch (Exception e) {

                }
            }
        } else {
            getCodeButton.setEnabled(true);
            ToastUtil.show(SupperApplication.getAppContext(), "获取验证码失败");
        }
    }

    /**
     * 创建国家区号选择器
     */
    private void initCountryPicker() {
        // The picker is anchored to the dialog container. Picking a code such as "1" stores it and
        // shows "+1", which turns off the format check for area code 86 and is what useSmsSdk sees
        // on the next request.
        countryPicker = CountryCodePicker.create(this, container);
        countryPicker.setOnCountryCodeSelectedListener(new CountryCodePicker.OnCountryCodeSelectedListener() {
            @Override
            public void onCountryCodeSelected(String country, String code) {
                countryCode = code;
                chooseCountryButton.setText("+" + countryCode);
            }
        });
    }

    /**
     * 验证码倒计时
     */
    private VerificationCountDownTimer countDownTimer = null;

    /**
     * Holds off new code requests. Its label shows the seconds left, and onFinish re-enables the
     * button with the retry text. The only instance lives in countDownTimer, which is null until
     * the first successful send.
     */
    class VerificationCountDownTimer extends CountDownTimer {

        public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);
            getCodeButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds, truncated: 42500 ms remaining shows 42.
            getCodeButton.setText("还剩 " + (millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * A new handler is made for each request and holds that request's phone and area. The result
     * is therefore reported for the number the code was sent to, even if the input changes
     * meanwhile.
     */
    public class SmsEventHandler extends EventHandler {
        private String phone;
        private String areaCode;

        public SmsEventHandler(String phone, String areaCode) {
            this.phone = phone;
            this.areaCode = areaCode;
        }

        @Override
        public void afterEvent(int event, int result, Object data) {
            // The event code, its result and the captured phone/area are forwarded; the data
            // argument is dropped. executeMessage decides success from event and result.
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = event;
            msg.arg2 = result;
            // Phone and area are joined with "#" because Message carries only one object;
            // executeMessage splits the string back apart.
            msg.obj = this.phone + "#" + this.areaCode;
            sendMessage(msg);
        }
    }

}
