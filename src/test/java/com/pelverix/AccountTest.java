package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelverix.VipTest.open;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lg.qrcode.sample.CaptureActivity;
import com.pelverix.activity.BindTelDialogThemeActivity;
import com.pelverix.activity.InputPhoneNumberAcitivity;
import com.pelverix.activity.InputVerificationCodeActivity;
import com.pelverix.activity.LogInHistoryActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.NewPwdWritActivity;
import com.pelverix.adapter.FoundListAdapter;
import com.pelverix.model.Found;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import api.UserApi;
import server.BackendServer;
import server.Store;

/** The account jobs J14–J20 through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    private Application app;

    @Before
    public void setUp() throws Exception {
        Start.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /** J14: phone + SMS code on the login screen; a new number sets its password and is signed in, a registered one is signed in by its code. */
    @Test
    public void phoneAndSmsCodeSignsIn() throws Exception {
        String tel = newTel();
        LoginActivityNew login = open(LoginActivityNew.class, LoginActivityNew.createIntent(app));
        type(login, R.id.act_login_edit_tel, "1380013");
        login.findViewById(R.id.act_login_next_step).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.act_login_edit_tel, tel);
        login.findViewById(R.id.act_login_next_step).performClick();
        Start.settle();

        Activity code = open(next(login));
        assertTrue(code instanceof InputVerificationCodeActivity);
        Activity pwd = submitCode(code, tel);
        assertTrue(pwd instanceof NewPwdWritActivity);
        setPasswords(pwd, "pw" + tel, "pw" + tel);
        Start.settle();

        assertSignedIn(login, tel);

        // registered now: a correct code signs the number in without a password
        UserManager.saveLoginUser(null);
        login = open(LoginActivityNew.class, LoginActivityNew.createIntent(app));
        type(login, R.id.act_login_edit_tel, tel);
        login.findViewById(R.id.act_login_next_step).performClick();
        Start.settle();
        Intent sent = next(login);
        code = open(sent);
        type(code, R.id.act_input_code_edit, BackendServer.lastValidCode(tel));
        code.findViewById(R.id.act_input_code_submit).performClick();
        Start.settle();
        assertTrue(code.isFinishing());
        shadowOf(login).receiveResult(sent, shadowOf(code).getResultCode(), null);
        assertSignedIn(login, tel);

        // a Hong Kong number goes through the SMS SDK, whose stand-in refuses it: no code screen opens
        login = open(LoginActivityNew.class, LoginActivityNew.createIntent(app));
        pickCountry(login, R.id.act_login_select_c_code, 1);
        type(login, R.id.act_login_edit_tel, "91234567");
        login.findViewById(R.id.act_login_next_step).performClick();
        Start.settle();
        assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(login));
    }

    /** J15: account + password; a wrong password shows its message, the right one signs in. */
    @Test
    public void accountAndPasswordSignsIn() throws Exception {
        String tel = newTel();
        Store.Account account = BackendServer.store().newAccount("u" + tel, "secret", "");
        account.tel = tel;
        LoginActivityNew login = open(LoginActivityNew.class, LoginActivityNew.createIntent(app));
        login.findViewById(R.id.act_login_switch_mode).performClick();
        submitPassword(login, "u" + tel, "wrong");
        assertEquals("用户或密码错误", ShadowToast.getTextOfLatestToast());
        submitPassword(login, "u" + tel, "secret");
        assertSignedIn(login, tel);
    }

    /** J16: the third-party buttons go through the Umeng stand-in, which signs nobody in. */
    @Test
    public void thirdPartyLoginFailsThroughStandIn() throws Exception {
        LoginActivityNew login = open(LoginActivityNew.class, LoginActivityNew.createIntent(app));
        login.findViewById(R.id.act_login_for_qq).performClick();
        Start.settle();
        assertEquals("登录失败，错误码：0", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** J17: the device's earlier account is listed; picking it re-logs in and opens the main screen. */
    @Test
    public void reLoginFromHistory() throws Exception {
        String name = "h" + newTel();
        Store.Account account = BackendServer.store().newAccount(name, "secret", "");
        account.idfa = SettingService.getIdfa();
        Activity history = open(LogInHistoryActivity.class, LogInHistoryActivity.getLaunchIntent(app));
        ListView list = history.findViewById(R.id.act_login_history_list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (account.id.equals(list.getAdapter().getItem(i))) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        LoginActivityNew login = (LoginActivityNew) open(next(history));
        assertEquals(account.id, ((TextView) login.findViewById(R.id.act_login_after_usr_edit)).getText().toString());
        submitPassword(login, null, "secret");
        // no phone on the account: the bind prompt comes first; "later" ends the login
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bind_tel_esc).performClick();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(account.id, UserManager.getLoginUser().getUserID());
    }

    /** J18: forgot password: phone, code, two passwords that must match, the new password is set. */
    @Test
    public void forgotPasswordSetsNewOne() throws Exception {
        String tel = newTel();
        Store.Account account = BackendServer.store().newAccount(tel, "old", "");
        account.tel = tel;
        LoginActivityNew login = open(LoginActivityNew.class, LoginActivityNew.createIntent(app));
        login.findViewById(R.id.act_login_switch_mode).performClick();
        login.findViewById(R.id.act_login_after_forget_pwd).performClick();

        Intent sent = next(login);
        Activity phone = open(sent);
        assertTrue(phone instanceof InputPhoneNumberAcitivity);
        type(phone, R.id.act_input_phone_edit, tel);
        phone.findViewById(R.id.act_input_phone_next).performClick();
        Start.settle();
        Activity pwd = submitCode(open(next(phone)), tel);
        pwd.findViewById(R.id.edi_act_newpwd_show_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) pwd.findViewById(R.id.edi_act_newpwd_writ_input)).getInputType());
        setPasswords(pwd, "new1", "new2");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        setPasswords(pwd, "new1", "new1");
        Start.settle();
        assertEquals("重置密码成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(pwd.isFinishing());
        assertEquals("new1", account.password);
        // the result comes down the chain to the login screen, which signs in with the new password
        shadowOf(login).receiveResult(sent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
        Start.settle();
        assertSignedIn(login, tel);
    }

    /** J19: an account without a phone is asked to bind one after login (a bad number and a wrong code are refused), then changes it from the user centre (a wrong code shows the server's message). */
    @Test
    public void bindPhoneAfterLogin() throws Exception {
        String tel = newTel();
        Store.Account account = BackendServer.store().newAccount("b" + tel, "secret", "");
        MainActivity main = open(MainActivity.class, MainActivity.createIntent(app)); // its user centre hears of the bound phone
        LoginActivityNew login = open(LoginActivityNew.class, LoginActivityNew.createIntent(app));
        login.findViewById(R.id.act_login_switch_mode).performClick();
        submitPassword(login, "b" + tel, "secret");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bind_tel_ok).performClick();
        assertTrue(login.isFinishing());

        Activity bind = open(next(login));
        assertTrue(bind instanceof BindTelDialogThemeActivity);
        type(bind, R.id.act_bindtel_dialog_theme_phone, "12345");
        bind.findViewById(R.id.act_bindtel_dialog_theme_getCode).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // a Hong Kong number's code is refused by the SMS SDK stand-in: the button is free again
        pickCountry(bind, R.id.act_bindtel_dialog_theme_choose_country, 1);
        type(bind, R.id.act_bindtel_dialog_theme_phone, "91234567");
        bind.findViewById(R.id.act_bindtel_dialog_theme_getCode).performClick();
        Start.settle();
        assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.findViewById(R.id.act_bindtel_dialog_theme_getCode).isEnabled());
        pickCountry(bind, R.id.act_bindtel_dialog_theme_choose_country, 0);
        bindTel(bind, tel, "验证码输入错误,请重新输入");
        assertEquals("绑定手机成功...", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        assertEquals(tel, account.tel);

        // change it from the user centre's row: the code goes to the new number
        String newTel = newTel();
        main.openMenuDrawer();
        Start.settle();
        WalletTest.click(main, "更换手机号");
        Activity change = open(next(main));
        assertTrue(change instanceof BindTelDialogThemeActivity);
        bindTel(change, newTel, "验证码错误!");
        assertEquals("更改手机号成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(newTel, account.tel);
        assertEquals(newTel, UserManager.getLoginUser().getTel());
    }

    /** J20: Discover's "scan" hands a PC login QR code to the capture stand-in; the web session is signed in. */
    @Test
    public void scanToLoginOnPc() throws Exception {
        String tel = newTel();
        BackendServer.store().newAccount(tel, "secret", "").tel = tel;
        UserManager.saveLoginUser(new UserApi().login(tel, "secret"));
        MainActivity main = open(MainActivity.class, MainActivity.createIntentForTab(app, 3));
        FamiliarRecyclerView list = main.findViewById(R.id.frag_search_familiar_recycler);
        FoundListAdapter found = (FoundListAdapter) list.getRealAdapter();
        int sweep = 0;
        while (!"Sweep".equals(((Found) found.getItem(sweep).getData()).getWeburl())) sweep++;
        // rows bound late can move the list after a scroll: scroll again until the row is laid out
        for (int i = 0; i < 3 && list.findViewHolderForAdapterPosition(sweep) == null; i++) {
            list.scrollToPosition(sweep);
            Start.settle();
        }
        // the camera request is interrupted: its result comes with empty arrays and nothing opens
        list.findViewHolderForAdapterPosition(sweep).itemView.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(main).getAction());
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(null, next(main));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        list.findViewHolderForAdapterPosition(sweep).itemView.performClick();

        String sid = "pc" + tel;
        CaptureActivity.setNextScanResult(BackendServer.baseUrl() + "/UserLogin?sid=" + sid);
        Intent scan = next(main);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Start.settle();
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(UserManager.getLoginUser().getUserID(), BackendServer.store().webSessions.get(sid));
    }

    // ------------------------------------------------------------------ helpers

    private static String newTel() {
        return String.format("136%08d", SEQ.incrementAndGet());
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks the row'th country (0 中国, 1 中国香港) on the screen's country picker. */
    private static void pickCountry(Activity activity, int selector, int row) {
        activity.findViewById(selector).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, row, row);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Enters the SMS code sent to tel and opens the screen it leads to. */
    private static Activity submitCode(Activity code, String tel) throws Exception {
        type(code, R.id.act_input_code_edit, BackendServer.lastValidCode(tel));
        code.findViewById(R.id.act_input_code_submit).performClick();
        Start.settle();
        return open(next(code));
    }

    /** Asks the bind screen for a code sent to tel; a wrong code shows wrongCodeMessage, then tel is bound with the right one. */
    private static void bindTel(Activity bind, String tel, String wrongCodeMessage) throws Exception {
        type(bind, R.id.act_bindtel_dialog_theme_phone, tel);
        bind.findViewById(R.id.act_bindtel_dialog_theme_getCode).performClick();
        Start.settle();
        for (String code : new String[]{"x", BackendServer.lastValidCode(tel)}) {
            type(bind, R.id.act_bindtel_dialog_theme_verCode, code);
            bind.findViewById(R.id.act_bindtel_dialog_theme_bind).performClick();
            Start.settle();
            if (code.equals("x")) assertEquals(wrongCodeMessage, ShadowToast.getTextOfLatestToast());
        }
    }

    private static void setPasswords(Activity pwd, String first, String second) {
        type(pwd, R.id.edi_act_newpwd_writ_input, first);
        type(pwd, R.id.edi_act_newpwd_writ_inputrepeat, second);
        pwd.findViewById(R.id.bt_act_newpwd_writ_complete).performClick();
    }

    private static void submitPassword(LoginActivityNew login, String user, String pwd) throws Exception {
        if (user != null) type(login, R.id.act_login_after_usr_edit, user);
        type(login, R.id.act_login_after_pwd_edit, pwd);
        login.findViewById(R.id.act_login_after_sx_submit).performClick();
        Start.settle();
    }

    private static void assertSignedIn(LoginActivityNew login, String tel) {
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(login.getPackageName(),
                shadowOf(login).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(tel, UserManager.getLoginUser().getTel());
    }
}
