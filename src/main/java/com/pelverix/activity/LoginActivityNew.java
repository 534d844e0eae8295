/*
 * Runs the sign-in screen and returns its outcome as an account authenticator result. There are
 * three ways to log in: a phone number checked by an SMS code (sent through SMSSDK or a
 * SendCodeTask), an account and password sent by LoginTask, or a platform authorization from the
 * share SDK that ThirdPartyAuthListener turns into a ThirdPartyLoginTask. Each way that succeeds
 * records the login name, and the password on all but the SMS way, and then calls afterLogin.
 * afterLogin may first offer to bind a phone, then reaches finishLogin, which writes the Android
 * account or confirms its password and finishes. SMS results come back as messages through the
 * application, and all login ways share the progress dialog and the destroyed flag.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import skin.GlobalViewManager;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseMessage;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageHandListener;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Key;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.PasswordInvalidException;
import com.pelverix.exception.ServerException;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoginTask;
import com.pelverix.task.ThirdPartyLoginTask;
import com.pelverix.task.SendCodeTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.ViewAnimUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.EventTracker;
import com.pelverix.widget.CountryCodePicker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboContext;

/**
 * 登录页面：手机号验证码登录、帐号密码登录及第三方帐号登录，登录后未绑定手机号时提示绑定
 */
public class LoginActivityNew extends AccountAuthenticatorActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, MessageHandListener, MessageSendListener, RoboContext {

    /**
     * Intent extra key whose boolean, copied in onCreate into needConfirmCredentials, makes a
     * successful login update the stored password through finishConfirmCredentials instead of
     * replacing the account.
     */
    private final String confirmCredentialsKey = "confirmCredentials";
    private final String tag = LoginActivityNew.class.getSimpleName();


    /**
     * Intent extra holding a preset user name; onCreate copies it into userName, and every
     * successful login path overwrites that field before afterLogin runs.
     */
    public static final String EXTRA_USER_NAME = "user_name";


    private View rootView;

    /**
     * ui
     */
    private View forwardLayout;
    private RelativeLayout forwardBar;
    private View backButton;
    private View countryCodeSelector;
    private TextView countryName;
    private TextView countryCodeText;
    private EditText telEdit;
    private View clearTelButton;
    private TextView nextStepButton;
    private View otherLoginButtons;
    private TextView switchModeButton;

    // 第三方登录按钮
    private ImageView qqButton;
    private ImageView wxButton;
    private ImageView sinaButton;

    // 帐号密码登录栏
    private View slideLayout;
    private View backAfterButton;
    private EditText userEdit;
    private EditText pwdEdit;
    private View userDivider;
    private View pwdDivider;
    private TextView submitButton;
    private View forgetPwdView;
    private CheckBox showPwdCheck;
    private TextView cancelButton;

    /**
     * Credentials of the login that just succeeded, set by each success path before afterLogin so
     * that finishLogin and finishConfirmCredentials store them; for a third-party login they are
     * the suffixed uid and its digit key.
     */
    private String userName = null;
    /**
     * Requested auth token type, copied into accountType; finishLogin returns the password as the
     * auth token only when this equals getAccountType.
     */
    public static final String EXTRA_AUTH_TOKEN_TYPE = "authtokenType";
    private String password = null;
    private String accountType = null;
    private boolean needConfirmCredentials = false;


    /**
     * Assigned in onCreate; every send method goes through it, so none may be called before
     * onCreate.
     */
    private volatile BaseApplication application = null;

    /**
     * Created lazily by getShareApi; onActivityResult, onSaveInstanceState and onDestroy call
     * UMShareAPI.get directly instead.
     */
    private volatile UMShareAPI shareApi = null;

    /**
     * Fetches the share SDK instance on first use and reuses it for every later platform login.
     */
    private UMShareAPI getShareApi() {
        if (this.shareApi == null) {
            this.shareApi = UMShareAPI.get(this);
        }
        return this.shareApi;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivityNew.class);
    }

    private static final String actionLoginByHistory = "ACTION_LOGIN_BY_HISTORY";

    private static final String actionLoginByPlatform = "ACTION_LOGIN_BY_PLATFORM";

    /**
     * With a user, marks the intent with the history action and stores the user under "old_user"
     * for handleLaunchAction; with null it is a plain login intent, so the back key and back
     * button then only finish.
     */
    public static Intent createHistoryLoginIntent(Context context, User user) {
        Intent intent = new Intent(context, LoginActivityNew.class);
        if (user != null) {
            intent.setAction(actionLoginByHistory);
            Bundle bundle = new Bundle();
            bundle.putSerializable("old_user", user);
            intent.putExtras(bundle);
        }
        return intent;
    }


    /**
     * The plat string is matched by loginByPlatformName against "weixin", "sina" and "qq"; any
     * other value opens the account and password panel instead.
     */
    public static Intent createPlatformLoginIntent(Context context, String plat) {
        Intent intent = new Intent(context, LoginActivityNew.class);
        intent.setAction(actionLoginByPlatform);
        intent.putExtra("plat", plat);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are changed before the content view is set; initViews later adds the status
        // bar height to both title bars so their content sits below the status bar.
        Window window = getWindow();
        // 沉浸式状态栏
        if (EventTracker.isImmersiveSupported()) {
            // 移除半透明状态栏与导航栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 内容布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 由窗口绘制状态栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login_new);

        rootView = findViewById(R.id.act_login_root_view);
        GlobalViewManager.getInstance().register(rootView);

        // Registers this screen with the application as a listener; onDestroy removes it again
        // with unRegisterTtListener.
        this.application = (BaseApplication) getApplication();
        this.application.registerTtListener(this);


        SupperApplication.registerActivity(this);
        final Intent intent = getIntent();
        this.userName = intent.getStringExtra(EXTRA_USER_NAME);
        this.accountType = intent.getStringExtra(EXTRA_AUTH_TOKEN_TYPE);
        this.needConfirmCredentials = intent.getBooleanExtra(this.confirmCredentialsKey, false);

        // Order matters: initCountryPopup anchors to forwardBar found by initViews, and
        // handleLaunchAction fills telEdit or userEdit and may click switchModeButton, so the
        // views must exist first.
        initViews();

        initCountryPopup();

        initOtherLoginPopup();

        handleLaunchAction();

        // Passes the saved state, which onSaveInstanceState filled through the same SDK, along
        // with the shared auth listener, so the SDK can deliver a restored platform result to
        // ThirdPartyAuthListener.
        getShareApi().fetchAuthResultWithBundle(this, savedInstanceState, getAuthListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        AnalyticsUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AnalyticsUtil.onPause(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again, and the whole text
        // is then selected.
        int inputType = isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

        pwdEdit.setInputType(inputType);
        pwdEdit.setSelection(0, pwdEdit.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK first, so platform authorizations started by
        // loginWithPlatform can complete and reach ThirdPartyAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Result of the forgot-password flow: the returned "uid" is shown in the phone field and
        // logged in with the returned "pwd" through loginWithPassword, which rejects either one
        // being empty.
        if (resultCode == RESULT_OK && requestCode == REQUEST_INPUT_PHONE) {
            String phone = data.getStringExtra("uid");
            String pwd = data.getStringExtra("pwd");
            telEdit.setText(phone);
            loginWithPassword(phone, pwd);
        }
        // a registered phone signed in with its SMS code
        User user = UserManager.getCurrentUser();
        // Only this path reads the current user from UserManager instead of a login task. password
        // is not assigned here, so finishLogin uses whatever value an earlier login on this screen
        // left in that field.
        if (resultCode == RESULT_OK && requestCode == REQUEST_INPUT_VERIFY_CODE && user != null) {
            userName = user.getTel();
            afterLogin(user.getTel());
        }
    }


    /**
     * Binds both panels: the phone form in forwardLayout and the account panel in slideLayout.
     * Each back button is taken as child 0 of its title bar and the account title as child 1, so
     * the bar layouts must keep that child order.
     */
    private void initViews() {
        forwardLayout = findViewById(R.id.act_login_forward_layout);
        forwardBar = (RelativeLayout) findViewById(R.id.act_login_bar_forward);
        backButton = forwardBar.getChildAt(0);
        countryCodeSelector = findViewById(R.id.act_login_select_c_code);
        countryName = (TextView) findViewById(R.id.act_login_show_c_name);
        countryCodeText = (TextView) findViewById(R.id.act_login_show_c_code);
        telEdit = (EditText) findViewById(R.id.act_login_edit_tel);
        clearTelButton = findViewById(R.id.act_login_clear_tel_btn);
        nextStepButton = (TextView) findViewById(R.id.act_login_next_step);
        switchModeButton = (TextView) findViewById(R.id.act_login_switch_mode);
        otherLoginButtons = findViewById(R.id.act_login_others);
        qqButton = (ImageView) findViewById(R.id.act_login_for_qq);
        wxButton = (ImageView) findViewById(R.id.act_login_for_wx);
        sinaButton = (ImageView) findViewById(R.id.act_login_for_sina);

        backButton.setOnClickListener(this);

        qqButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);

        countryCodeSelector.setOnClickListener(this);
        clearTelButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        otherLoginButtons.setOnClickListener(this);


        telEdit.addTextChangedListener(new ClearButtonWatcher(clearTelButton));


        slideLayout = findViewById(R.id.act_login_sx_layout);
        RelativeLayout slideBar = (RelativeLayout) findViewById(R.id.act_login_bar_after);
        TextView titleView = (TextView) slideBar.getChildAt(1);
        titleView.setText("书香登录");
        backAfterButton = slideBar.getChildAt(0);

        userEdit = (EditText) findViewById(R.id.act_login_after_usr_edit);
        pwdEdit = (EditText) findViewById(R.id.act_login_after_pwd_edit);
        userDivider = findViewById(R.id.act_login_after_usr_divider);
        pwdDivider = findViewById(R.id.act_login_after_pwd_divider);
        submitButton = (TextView) findViewById(R.id.act_login_after_sx_submit);
        forgetPwdView = findViewById(R.id.act_login_after_forget_pwd);

        backAfterButton.setOnClickListener(this);
        userEdit.setOnTouchListener(this);
        pwdEdit.setOnTouchListener(this);
        submitButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);

        showPwdCheck = (CheckBox) findViewById(R.id.act_login_after_is_show_pwd);
        showPwdCheck.setOnCheckedChangeListener(this);


        // The account field starts focused with its divider in the theme color, and the soft
        // keyboard is requested for it.
        focusField(userDivider);
        // With an immersive window, both bars grow by the status bar height and the status bar
        // takes its color from EventTracker.
        if (EventTracker.isImmersiveSupported()) {
            int statusBarHeight = EventTracker.getStatusBarHeight(this);
            applyStatusBarPadding(forwardBar, statusBarHeight);
            applyStatusBarPadding(slideBar, statusBarHeight);
            SupperActivity.setBackClickRipple(backButton);
            SupperActivity.setBackClickRipple(backAfterButton);
            getWindow().setStatusBarColor(EventTracker.getStatusBarColor());
        }

    }

    // 状态栏适配
    private void applyStatusBarPadding(View view, int statusBarHeight) {
        // The cast requires the view to sit in a LinearLayout. Height grows by the status bar
        // height and the same amount becomes top padding, so the bar's content keeps its size
        // below the status bar; a 48 px bar with a 24 px status bar becomes 72 px with 24 px of
        // top padding. This assumes a fixed pixel height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height += statusBarHeight;
        view.setLayoutParams(params);
        view.setPadding(0, statusBarHeight, 0, 0);
    }

    private void loginByPlatformName(String plat) {
        // Calling equals on the literal lets a null plat reach the last branch, which opens the
        // account and password panel by clicking switchModeButton.
        if ("weixin".equals(plat)) {
            loginWithPlatform(SHARE_MEDIA.WEIXIN);
        } else if ("sina".equals(plat)) {
            loginWithPlatform(SHARE_MEDIA.SINA);
        } else if ("qq".equals(plat)) {
            loginWithPlatform(SHARE_MEDIA.QQ);
        } else {
            switchModeButton.performClick();
        }
    }

    /**
     * Only the two actions set by createPlatformLoginIntent and createHistoryLoginIntent do
     * anything here; a plain intent leaves the phone form showing.
     */
    private void handleLaunchAction() {
        String action = getIntent().getAction();
        if (actionLoginByPlatform.equals(action)) {
            String plat = getIntent().getStringExtra("plat");
            loginByPlatformName(plat);
        } else if (actionLoginByHistory.equals(action)) {
            Bundle bundle = getIntent().getExtras();
            User user = (User) bundle.getSerializable("old_user");
            if (user != null && !StringUtil.isEmpty(user.getUserID())) {
                // The id is matched against the suffixes that appendPlatformSuffix adds, and
                // lowercasing lets "QQ" match "qq". For example "12345QQ" starts a QQ login, while
                // "12345db" matches none and falls through to the phone or account branch.
                String oldUserID = user.getUserID().trim();
                if (StringUtil.toLowerCase(oldUserID).endsWith("qq")) {
                    loginWithPlatform(SHARE_MEDIA.QQ);
                } else if (StringUtil.toLowerCase(oldUserID).endsWith("sina")) {
                    loginWithPlatform(SHARE_MEDIA.SINA);
                } else if (StringUtil.toLowerCase(oldUserID).endsWith("weixin")) {
                    loginWithPlatform(SHARE_MEDIA.WEIXIN);
                } else {
                    // A saved phone number goes into the phone form; without one, the id is put in
                    // the account field and the account panel is opened.
                    if (StringUtil.isNotEmpty(user.getTel())) {
                        telEdit.setText(user.getTel());
                    } else {
                        userEdit.setText(oldUserID);
                        switchModeButton.performClick();
                    }

                }
            }
        }
    }

    /**
     * Gives the same class-name location as the location field; sendEvent stamps it on events that
     * have no sender.
     */
    public static Location getSourceLocation() {
        return new Location(LoginActivityNew.class.getName());
    }

    /**
     * 消息对象的定位标识
     */
    private final Location location = new Location(this.getClass().getName());

    /**
     * Handles only EVENT_LOGIN_WITH_ACCOUNT, and only when the "uid" and "pwd" extras are both
     * non-blank strings. A missing extras map or a non-string value throws inside the try and is
     * only printed.
     */
    @Override
    public void executeEvent(BaseEvent event) {

        if (event.getWhat() == SettingService.EVENT_LOGIN_WITH_ACCOUNT) {

            try {

                String userName = (String) event.getExtra().get("uid");
                String password = (String) event.getExtra().get("pwd");

                if (userName != null && userName.trim().length() > 0 && password != null && password.trim().length() > 0) {
                    loginWithCredentials(userName, password);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Message code shared by SmsEventHandler and executeMessage; both sides must use the same
     * value.
     */
    private final static int MessageWhat_Login_SMS_VERIFY_CODE_RESULT = 1;

    /**
     * 短信验证码接口调用回调对象
     */
    public class SmsEventHandler extends EventHandler {

        /**
         * Captured when the request is made and sent back in the message text as
         * "mobile#areaCode".
         */
        private String mobile;
        private String areaCode;

        public SmsEventHandler(String mobile, String areaCode) {
            this.mobile = mobile;
            this.areaCode = areaCode;
        }

        @Override
        public void afterEvent(int event, int result, Object arg1) {
            // Forwards the SDK result through the application's message bus so that executeMessage
            // does the UI work. arg1 carries the SDK event code, arg2 its result.
            Message msg = new Message();
            msg.what = MessageWhat_Login_SMS_VERIFY_CODE_RESULT;
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = this.mobile + "#" + this.areaCode;
            LoginActivityNew.this.sendMessage(msg);
        }

    }


    @Override
    public void executeMessage(Message message) {
        switch (message.what) {
            case MessageWhat_Login_SMS_VERIFY_CODE_RESULT:
                // Splits the text built by SmsEventHandler: index 0 is the mobile and index 1 the
                // area code, which onVerifyCodeResult receives as its areaCode.
                String[] extraInfo = ((String) message.obj).split("#");
                String mobile = extraInfo[0];
                String code = extraInfo[1];
                // 事件为获取验证码且结果为完成时视为成功
                onVerifyCodeResult(message.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE && message.arg2 == SMSSDK.RESULT_COMPLETE, mobile, code);
                break;
        }
    }

    @Override
    public void sendEvent(BaseEvent mls) {
        // Fills in the sender only when the caller left it empty, so an event that names its own
        // sender keeps it.
        if (mls.getFrom() == null) {
            mls.setFrom(getSourceLocation());
        }

        this.application.sendEvent(mls);
    }

    @Override
    public void sendMessage(Message msg) {
        // Each outgoing message is wrapped with this screen's location before the application
        // dispatches it; the delayed variants below do the same with a delay in milliseconds.
        final BaseMessage message = new BaseMessage(this.location, msg);
        this.application.sendMessage(message);
    }


    @Override
    public void sendEmptyMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        final BaseMessage message = new BaseMessage(this.location, msg);
        this.application.sendMessage(message);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMillis) {
        final BaseMessage message = new BaseMessage(this.location, msg);
        this.application.sendMessageDelayed(message, delayMillis);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        final BaseMessage message = new BaseMessage(this.location, msg);
        this.application.sendMessageDelayed(message, delayMillis);
    }

    @Override
    public void finish() {
        // Hides the soft keyboard for the phone field after every finish, including those started
        // by finishLogin and finishConfirmCredentials.
        super.finish();

        KeyBoardManager.getInstance(this).hideSoftInputFromView(this.telEdit);

    }

    @Override
    public void onClick(View v) {

        if (v == backButton) {
            // When opened from history, the main screen is started before this one finishes;
            // otherwise the screen only finishes.
            if (actionLoginByHistory.equals(getIntent().getAction())) {
                startActivity(MainActivity.createIntent(this));
            }
            finish();
        } else if (v == countryCodeSelector) {
            countryCodePopup.show();
        } else if (v == clearTelButton) {
            telEdit.setText("");
        } else if (v == nextStepButton) {
            // The trimmed phone number is checked only when a country code is selected. For "86"
            // it must be exactly 11 characters, so a 10-character entry shows the error toast;
            // other codes only need a non-empty number.
            String tel = telEdit.getText().toString().trim();
            if (!StringUtil.isEmpty(selectedCountryCode)) {
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.show(this, "请输入手机号");
                } else {
                    if ("86".equals(selectedCountryCode) && tel.length() != 11) {
                        ToastUtil.show(this, "请输入正确手机号");
                    } else {
                        requestVerifyCode(tel, selectedCountryCode);
                        EventTracker.onEvent("Login_Mode", "手机号");

                    }
                }
            }
        } else if (v == this.switchModeButton) {
            // Opens the account panel: the phone form fades out and its inputs are disabled, and
            // the panel slides in over the bar's width. slideBackToForm and slideOutListener
            // reverse this.
            ViewAnimUtil.fadeOut(this.forwardLayout, null);
            setInputsEnabled(false);
            this.slideLayout.setVisibility(View.VISIBLE);
            ViewAnimUtil.slideIn(this.slideLayout, this.forwardBar.getWidth(), null);
        } else if (v == this.otherLoginButtons) {
            // 点击不做处理
        } else if (v == backAfterButton) {
            slideBackToForm();
        } else if (v == submitButton) {
            // Both values are passed untrimmed, unlike the phone number.
            String username = this.userEdit.getText().toString();
            String password = this.pwdEdit.getText().toString();
            loginWithPassword(username, password);
            EventTracker.onEvent("Login_Mode", "帐号密码");
        } else if (v == this.forgetPwdView) {
            // Starts the forgot-password flow, whose result onActivityResult handles under
            // REQUEST_INPUT_PHONE.
            startActivityForResult(InputPhoneNumberAcitivity.createIntent(this, REQUEST_INPUT_PHONE), REQUEST_INPUT_PHONE);
        } else if (v == this.cancelButton) {
            this.dismissOtherLoginPopup();

        } else if (v == this.qqButton) {
            loginWithPlatform(SHARE_MEDIA.QQ);
            EventTracker.onEvent("Login_Mode", "QQ");
        } else if (v == this.sinaButton) {
            loginWithPlatform(SHARE_MEDIA.SINA);
            EventTracker.onEvent("Login_Mode", "新浪微博");
        } else if (v == this.wxButton) {
            loginWithPlatform(SHARE_MEDIA.WEIXIN);
            EventTracker.onEvent("Login_Mode", "微信");
        }
    }

    /**
     * Differs from REQUEST_INPUT_VERIFY_CODE (1), which is how onActivityResult tells the two
     * flows apart.
     */
    private static final int REQUEST_INPUT_PHONE = 2;

    /**
     * The given divider takes the theme color, and its field gets focus and the soft keyboard,
     * while the other divider turns gray. Any view other than the two dividers only gets the theme
     * color.
     */
    private void focusField(View divider) {
        KeyBoardManager keyboardManager = KeyBoardManager.getInstance(this);
        int grayColor = Color.parseColor("#eaeaea");
        int primaryColor = ThemeUtil.getThemeColor();
        divider.setBackgroundColor(primaryColor);

        if (divider == userDivider) {
            userEdit.requestFocus();
            pwdDivider.setBackgroundColor(grayColor);
            keyboardManager.showSoftInput(userEdit);
        } else if (divider == pwdDivider) {
            pwdEdit.requestFocus();
            userDivider.setBackgroundColor(grayColor);
            keyboardManager.showSoftInput(pwdEdit);
        }
    }

    /**
     * Returned as the same instance by getScopedObjectMap, so entries stored through RoboContext
     * stay for this activity's lifetime.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return this.scopedObjectMap;
    }

    /**
     * Consumes ACTION_DOWN on either field after setting focus and divider colors itself; other
     * events and views return false and pass through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean flag = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (v == this.userEdit) {
                focusField(this.userDivider);
                flag = true;
            }

            if (v == this.pwdEdit) {
                focusField(this.pwdDivider);
                flag = true;
            }
        }

        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, not a repeat, closes the account panel if it is open; otherwise,
        // when opened from history, it starts the main screen and finishes. Anything else gets the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (this.slideLayout.getVisibility() == View.VISIBLE) {
                slideBackToForm();
                return true;
            } else if (actionLoginByHistory.equals(getIntent().getAction())) {
                startActivity(MainActivity.createIntent(this));
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reverses the switchModeButton action; the panel is hidden and the inputs re-enabled only
     * once slideOutListener sees the animation end.
     */
    private void slideBackToForm() {
        ViewAnimUtil.fadeIn(this.forwardLayout, null);
        ViewAnimUtil.slideOut(this.slideLayout, this.forwardBar.getWidth(), this.slideOutListener);
        KeyBoardManager.getInstance(this).hideSoftInputFromView(this.userEdit);
    }

    Animator.AnimatorListener slideOutListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // do nothing.
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The visibility check makes the end handler act once per opened panel; after GONE, a
            // later end event does nothing.
            if (LoginActivityNew.this.slideLayout.getVisibility() == View.VISIBLE) {
                LoginActivityNew.this.slideLayout.setVisibility(View.GONE);
                setInputsEnabled(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    /**
     * Country picker anchored to forwardBar; onDestroy releases it.
     */
    private CountryCodePicker countryCodePopup = null;

    /**
     * Defaults to "86", the only code the 11-digit check in onClick applies to; only the picker
     * callback changes it.
     */
    private String selectedCountryCode = "86";

    private PopupWindow otherLoginPopup = null;

    private void initCountryPopup() {
        this.countryCodePopup = CountryCodePicker.create(this, this.forwardBar);
        this.countryCodePopup.setOnCountryCodeSelectedListener(new CountryCodePicker.OnCountryCodeSelectedListener() {
            @Override
            public void onCountryCodeSelected(String countryName, String countryCode) {
                // A selection updates the code used for verification requests and the label, so
                // "852" shows "(+852)".
                LoginActivityNew.this.selectedCountryCode = countryCode;
                LoginActivityNew.this.countryName.setText(countryName);
                LoginActivityNew.this.countryCodeText.setText(String.format("(+%s)", countryCode));
            }
        });
    }

    private void initOtherLoginPopup() {

        // Builds a full-screen list with a title header and a cancel footer; the footer's clicks
        // go to onClick through cancelButton.
        View view = View.inflate(this, R.layout.layout_other_login_pop, null);

        ListView resultListView = (ListView) view.findViewById(R.id.pop_other_login_list);
        TextView titleText = new TextView(this);
        styleOtherLoginItem(titleText, 18, Color.parseColor("#000000"));
        titleText.setText("第三方帐号登录");
        resultListView.addHeaderView(titleText);
        cancelButton = new TextView(this);
        styleOtherLoginItem(cancelButton, 14, Color.parseColor("#FF0000"));
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);

        resultListView.addFooterView(cancelButton);

        String[] labels = null;

        // Only the shuxiang app type lists WeChat; other app types offer Sina and QQ.
        PathUtil.AppType appType = PathUtil.getAppType();

        if (appType == PathUtil.AppType.shuxiang) {
            labels = new String[]{"新浪微博", "微信", "QQ"};
        } else {
            labels = new String[]{"新浪微博", "QQ"};
        }

        resultListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_other_login_list, labels));
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginActivityNew.this.dismissOtherLoginPopup();
                // Matches on the label text rather than the position, because the header view
                // shifts positions by one. The labels here must equal the strings given to the adapter.
                String label = ((TextView) view).getText().toString().trim();

                SHARE_MEDIA platform = null;
                if ("新浪微博".equals(label)) {
                    platform = SHARE_MEDIA.SINA;
                } else if ("微信".equals(label)) {
                    platform = SHARE_MEDIA.WEIXIN;
                } else if ("QQ".equals(label)) {
                    platform = SHARE_MEDIA.QQ;
                }
                if (platform != null) {
                    loginWithPlatform(platform);
                }
            }
        });

        // Width and height -1 fill the screen and true makes the popup focusable; tapping the
        // backdrop view dismisses it.
        this.otherLoginPopup = new PopupWindow(view, -1, -1, true);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivityNew.this.dismissOtherLoginPopup();
            }
        });

        // An empty BitmapDrawable gives the popup a non-null background that draws nothing.
        this.otherLoginPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.otherLoginPopup.setAnimationStyle(R.style.PopupWindowAnimation_alpha);

    }

    /**
     * 样式化第三方登录选项
     */
    private void styleOtherLoginItem(TextView itemView, int textSizeSp, int textColor) {
        // Platform constants: -1 and -2 are match and wrap layout params, gravity 17 centers the
        // text, and text size unit 1 is sp; padding is 10 dp above and below.
        int padding = ScreenUtil.dip2px(this, 10.0f);
        itemView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        itemView.setGravity(17);
        itemView.setPadding(0, padding, 0, padding);
        itemView.setTextColor(textColor);
        itemView.setTextSize(1, (float) textSizeSp);
    }

    /**
     * Does nothing when the popup was never built or is not showing.
     */
    protected void dismissOtherLoginPopup() {
        if (this.otherLoginPopup != null && this.otherLoginPopup.isShowing()) {
            this.otherLoginPopup.dismiss();
        }
    }

    /**
     * 使用第三方登录
     */
    private void loginWithPlatform(SHARE_MEDIA platform) {

        // Starts platform authorization; the result arrives at the shared ThirdPartyAuthListener,
        // which goes on to loginThirdParty.
        getShareApi().getPlatformInfo(this, platform, getAuthListener());

    }

    /**
     * Tags a platform uid with a suffix, so "12345" from SINA becomes "12345sina". QQ and QZONE
     * both get "QQ", and other platforms keep the uid unchanged; handleLaunchAction relies on
     * these suffixes.
     */
    private String appendPlatformSuffix(SHARE_MEDIA platform, String uid) {
        if (platform == SHARE_MEDIA.DOUBAN) {
            uid = uid + "db";
        } else if (platform == SHARE_MEDIA.SINA) {
            uid = uid + "sina";
        } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
            uid = uid + "QQ";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            uid = uid + "weixin";
        }
        return uid;
    }

    // 将uid中的部分字符替换为数字
    private String toDigitKey(String uid) {
        // For example "ab9sina" becomes "ab0sina", then "1b0sin1", then "120sin1"; the platform
        // suffix is part of the input, so its letters are replaced too. Each replaceAll pattern is
        // a single plain character, so it matches literally.
        return uid
                .toLowerCase()
                .replaceAll("9", "0")
                .replaceAll("a", "1")
                .replaceAll("b", "2")
                .replaceAll("c", "3")
                .replaceAll("d", "4");
    }

    /**
     * Records the login event, then finishes directly when the user has a phone number or first
     * offers to bind one; both dialog buttons still end in finishLogin.
     */
    private void afterLogin(String tel) {
        MobclickAgent.onEvent(getApplicationContext(), "login_in");

        if (StringUtil.isNotEmpty(tel)) {
            finishLogin();
        } else {
            showBindTelDialog(this);
        }
    }

    /**
     * Picks between writing the account and confirming credentials based on the launch extra; both
     * branches already call finish, and the main screen is notified afterwards.
     */
    private void finishLogin() {
        if (!needConfirmCredentials) {
            finishLogin(userName, password);
        } else {
            finishConfirmCredentials(true);
        }
        MainActivity.sendUserCenterEvent();
        KeyBoardManager keyBoardManager = KeyBoardManager.getInstance(this);
        keyBoardManager.hideSoftInputFromView(telEdit);
    }

    private void finishLogin(String accountName, String accountPassword) {
        // The auto-login event and the sync take the app's first Android account: it is this one.
        if (StringUtil.isNotEmpty(accountName) && StringUtil.isNotEmpty(accountPassword)) {
            // Keeps a single account: every other account that AccountUtils returns is removed,
            // then the new one is added. When it already exists, addAccountExplicitly returns
            // false and only its password is updated.
            AccountManager manager = SupperApplication.getAccountManager();
            Account user = new Account(accountName, getAccountType());
            for (Account old : AccountUtils.getAccounts(manager)) {
                if (!old.equals(user)) manager.removeAccountExplicitly(old);
            }
            if (!manager.addAccountExplicitly(user, accountPassword, null)) manager.setPassword(user, accountPassword);
        }
        // The same bundle goes to the account authenticator and to the caller's onActivityResult.
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getAccountType());
        if (getAccountType().equals(this.accountType)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, accountPassword);
        }
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        if (actionLoginByHistory.equals(getIntent().getAction())) {
            startActivity(MainActivity.createIntent(this));
        }
        finish();
    }

    private void finishConfirmCredentials(boolean result) {
        // Updates the stored password for the logged-in name. A failure is only printed, and the
        // confirmation still reports the given result, which finishLogin always passes as true.
        Account account = new Account(this.userName, getAccountType());
        try {
            SupperApplication.getAccountManager().setPassword(account, this.password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Uses the app's package name as the account type for every account this screen writes or
     * reads.
     */
    public static String getAccountType() {
        return SupperApplication.getAppContext().getPackageName();
    }

    private void showBindTelDialog(Context context) {
        // The buttons are looked up on contentView, the view set as the window content after show.
        final AlertDialog dialog = LightAlertDialog.create(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_user_login_bind_tel, null);

        dialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_user_login_bind_tel, null));
        dialog.show();
        dialog.getWindow().setContentView(contentView);

        Button btnOk = (Button) contentView.findViewById(R.id.btn_dialog_bind_tel_ok);
        Button btnEsc = (Button) contentView.findViewById(R.id.btn_dialog_bind_tel_esc);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the login before opening the bind screen, so the login result is
                // already set; the bind screen is opened without a phone.
                dialog.dismiss();
                finishLogin();
                startActivity(BindTelDialogThemeActivity.createIntentWithPhone(LoginActivityNew.this, null));
            }
        });

        btnEsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishLogin();
            }
        });
    }

    public void startActivityWithTransition(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }


    /**
     * Holds the one open progress dialog, or null; showProgress and dismissProgress keep it that
     * way.
     */
    private AlertDialog progressDialog = null;

    /**
     * Replaces any dialog already open, and after onDestroy returns null without showing one, so a
     * late task callback opens no dialog on a destroyed screen.
     */
    private AlertDialog showProgress(String msg) {
        if (progressDialog != null) {
            dismissProgress();
        }
        if (this.destroyed) {
            return null;
        }
        this.progressDialog = BaseActivity.showProgressDialog(this, msg);
        return this.progressDialog;
    }

    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Empty checks run before any task starts. On success the entered pair is kept for
     * finishLogin; a PasswordInvalidException gets a specific toast, and any other failure asks
     * the user to check the network.
     */
    private void loginWithPassword(String username, String password) {

        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(this, "请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "请输入密码");
        } else {

            new LoginTask(this, username, password) {

                @Override
                protected void onPreExecute() throws Exception {
                    showProgress("登录中...");
                }

                @Override
                protected void onSuccess(Object result) throws Exception {
                    onUserLoaded((User) result);
                }

                @Override
                protected void onUserLoaded(User user) throws Exception {
                    super.onUserLoaded(user);
                    if (user != null) {
                        LoginActivityNew.this.userName = username;
                        LoginActivityNew.this.password = password;
                        afterLogin(user.getTel());
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    if (e instanceof PasswordInvalidException) {
                        showToast("用户或密码错误");
                    } else {
                        showToast("登录失败,请检查网络是否畅通或稍后再试！");
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Closes the progress dialog after success and failure alike.
                    dismissProgress();
                }
            }.execute();

        }
    }


    private static final int REQUEST_INPUT_VERIFY_CODE = 1;

    /**
     * 请求验证码
     */
    private void requestVerifyCode(String mobile, String areaCode) {
        // Area codes that UserManager accepts for the SMS SDK go through SMSSDK; all others go to
        // the server through SendCodeTask, whose request carries the device id but not the area
        // code.
        if (UserManager.isSmsSdkAreaCode(areaCode)) {
            sendSmsCode(areaCode, mobile);
        } else {
            sendServerCode(mobile);
        }

    }


    /**
     * 使用已有的账号密码直接登录
     */
    private void loginWithCredentials(String username, String password) {

        // Used for logins requested by application events. JSON parse failures show as a
        // credentials error, and other failures get the task's default handling.
        new LoginTask(this, username, password) {

            @Override
            protected void onPreExecute() throws Exception {
                showProgress("登录中...");
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                onUserLoaded((User) result);
            }

            @Override
            protected void onUserLoaded(User user) throws Exception {
                super.onUserLoaded(user);
                if (user != null) {
                    LoginActivityNew.this.userName = username;
                    LoginActivityNew.this.password = password;
                    afterLogin(user.getTel());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof JsonSyntaxException) {
                    showToast("用户名或密码出错");
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                dismissProgress();
            }
        }.execute();

    }


    /**
     * SMS短信验证码结果回调
     */
    private void onVerifyCodeResult(boolean success, final String mobile, final String areaCode) {
        // Both code-sending ways end here, closing the dialog and re-enabling the next step
        // button. On success with a non-empty area code it opens code entry, whose result
        // onActivityResult handles under REQUEST_INPUT_VERIFY_CODE.
        dismissProgress();
        nextStepButton.setEnabled(true);
        if (success) {
            if (!StringUtil.isEmpty(areaCode)) {
                startActivityForResult(InputVerificationCodeActivity.createIntent(this, areaCode, mobile, REQUEST_INPUT_VERIFY_CODE), REQUEST_INPUT_VERIFY_CODE);
            }
        } else {
            ToastUtil.show(this, "获取验证码失败");
        }
    }


    /**
     * 发送服务器短信验证码
     */
    private void sendServerCode(String mobile) {

        final String imei = SupperActivity.getDeviceId(this);

        new SendCodeTask(this, mobile, imei) {


            @Override
            protected void onPreExecute() throws Exception {
                showProgress("正在获取验证码");
                nextStepButton.setEnabled(false);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                onCodeSent((Boolean) result);
            }

            protected void onCodeSent(Boolean sent) throws Exception {
                // The area code passed on is the one selected when the result arrives, not when
                // the request was made.
                onVerifyCodeResult(sent, getMobile(), selectedCountryCode);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Restores the button and closes the dialog; onVerifyCodeResult does the same on
                // the success path.
                dismissProgress();
                nextStepButton.setEnabled(true);
            }
        }.execute();

    }


    /**
     * 发送短信SDK短信验证码
     */
    private void sendSmsCode(String areaCode, String mobile) {
        // Removing earlier handlers first leaves a single SmsEventHandler, so only the latest
        // request's mobile and area code are reported back.
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(new SmsEventHandler(mobile, areaCode));
        showProgress("正在获取验证码");
        nextStepButton.setEnabled(false);
        SMSSDK.getVerificationCode(areaCode, mobile);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e(this.tag, "onDestroy()");
        GlobalViewManager.getInstance().unregister(this.rootView);
        UMShareAPI.get(this).release();
        // Read by showProgress so that callbacks arriving after destruction open no dialog.
        destroyed = true;

        if (application != null) {
            application.unRegisterTtListener(this);
        }
        // The SMS handler is an inner class holding this screen.
        SMSSDK.unregisterAllEventHandler();

        // Errors while releasing the popups are ignored so destruction still completes.
        try {
            if (null != this.countryCodePopup) {
                this.countryCodePopup.release();
            }

            if (null != this.otherLoginPopup) {
                this.otherLoginPopup = null;
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Covers the phone form controls only; the account panel controls stay enabled.
     */
    private void setInputsEnabled(boolean enabled) {
        switchModeButton.setEnabled(enabled);
        backButton.setEnabled(enabled);
        telEdit.setEnabled(enabled);
        nextStepButton.setEnabled(enabled);
        qqButton.setEnabled(enabled);
        sinaButton.setEnabled(enabled);
        wxButton.setEnabled(enabled);
        countryCodeSelector.setEnabled(enabled);
    }

    /**
     * Rounded rectangle in the theme color with a 20 dp corner radius.
     */
    private Drawable createRoundDrawable() {
        int color = ThemeUtil.getThemeColor();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtil.dip2px(this, 20));
        drawable.setColor(color);
        return drawable;
    }


    /**
     * 使用第三方账号登陆（包括QQ、微信、新浪等）
     */
    private void loginThirdParty(String uid, String name, String icon, String digitNumKey, final SHARE_MEDIA platform, String inviteCode) {

        // The task gets the suffixed uid and its digit key, which also become the account name and
        // password on success.
        new ThirdPartyLoginTask(this, uid, name, icon, digitNumKey, platform, inviteCode) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                onUserLoaded((User) result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress("");

            }

            @Override
            protected void onUserLoaded(User user) throws Exception {
                super.onUserLoaded(user);
                if (user != null) {
                    // Sets RESULT_OK before afterLogin; finishLogin later replaces it with its
                    // result intent.
                    setResult(RESULT_OK);
                    LoginActivityNew.this.userName = uid;
                    LoginActivityNew.this.password = digitNumKey;
                    afterLogin(user.getTel());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof ServerException) {

                    ServerException serverException = (ServerException) e;


                    // On a server error, the toast lists the task's user name, nick name,
                    // registration result, icon URL and server message, one per line.
                    String msg = "userName=" + getUserName();
                    msg += "\n,nickName=" + getNickName();
                    msg += "\n,resisterResult=" + getRegisterResult();
                    msg += "\n,iconUrl=" + getIconUrl();
                    msg += "\n,errMsg=" + serverException.getErrorMessage();
                    showToast(msg);

                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                dismissProgress();
            }
        }.execute();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the share SDK state that onCreate later passes back to fetchAuthResultWithBundle.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    private boolean destroyed = false;

    /**
     * One instance is shared by loginWithPlatform and the restore call in onCreate.
     */
    private UMAuthListener authListener = null;

    private UMAuthListener getAuthListener() {
        if (this.authListener == null) {
            this.authListener = new ThirdPartyAuthListener();
        }
        return this.authListener;
    }

    /**
     * Single callback for every platform authorization; it turns the returned profile map into
     * loginThirdParty arguments or ends the attempt.
     */
    private class ThirdPartyAuthListener implements UMAuthListener {

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            // An empty map, or a missing uid below, ends the attempt with a toast and closes the
            // progress dialog.
            if (map == null || map.size() == 0) {
                ToastUtil.show(getApplicationContext(), "登录失败，请重新登录");
                dismissProgress();
            } else {
                String uid = map.get("uid");
                String unionID = null;
                // For WeChat the openid becomes the uid, and the union id is read from "uid" or,
                // when that is empty, from "unionid". It stays null for other platforms and is
                // passed as the task's last argument.
                if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    uid = map.get("openid");
                    unionID = map.get("uid");
                    if (StringUtil.isEmpty(unionID)) {
                        unionID = map.get("unionid");
                    }
                }
                if (StringUtil.isEmpty(uid)) {
                    ToastUtil.show(getApplicationContext(), "登录失败，请重新登录");
                    dismissProgress();
                } else {
                    // The suffix is added before the key is derived, so the key also depends on
                    // the platform.
                    uid = appendPlatformSuffix(share_media, uid);
                    String digitKey = toDigitKey(uid);

                    String name = map.get("name");
                    String icon = map.get("iconurl");

                    loginThirdParty(uid, name, icon, digitKey, share_media, unionID);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            dismissProgress();
            // Action 2 closes the progress dialog without a toast; any other action is shown to
            // the user as the error code.
            if (action != 2) {
                ToastUtil.show(getApplicationContext(), "登录失败，错误码：" + action);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            // A cancel only closes the progress dialog and shows no toast.
            dismissProgress();
        }
    }

    /**
     * 手机号输入框文本变化监听器：当输入框输入文本时才显示清除按钮，否则不显示
     */
    private static class ClearButtonWatcher implements TextWatcher {

        private View btnClear;

        public ClearButtonWatcher(View btnClear) {
            this.btnClear = btnClear;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the text, as clearTelButton does, hides the button again; INVISIBLE keeps
            // its layout space, so the field does not shift.
            String text = s.toString();
            if (StringUtil.isNotEmpty(text)) {
                this.btnClear.setVisibility(View.VISIBLE);
            } else {
                this.btnClear.setVisibility(View.INVISIBLE);
            }
        }
    }
}
