/*
 * Logs in with a third-party account through two calls on one UserApi. registerByOpenId runs first
 * and its String reply is kept in registerResult; then loginThirdPartyWithUnionId runs with the
 * password and unionId. A non-null user is saved as the login user before being returned, and
 * onSuccess narrows the result and forwards it to onUserLoaded. platform is only returned by its
 * getter.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import api.UserApi;

/**
 * 第三方账号登录：先以 openId 注册（RegisterForOpenID），再以 isOpenID=1 登录，成功后保存用户
 */
public class ThirdPartyLoginTask extends BaseTask {
    private final String userName;
    private final String nickName;
    private final String iconUrl;
    private final String password;
    private final SHARE_MEDIA platform;
    private final String unionId;
    /**
     * Stays null until execute has completed the register call.
     */
    private String registerResult;

    public ThirdPartyLoginTask(Context context, String userName, String nickName, String iconUrl,
                               String password, SHARE_MEDIA platform, String unionId) {
        super(context);
        this.userName = userName;
        this.nickName = nickName;
        this.iconUrl = iconUrl;
        this.password = password;
        this.platform = platform;
        this.unionId = unionId;
    }

    @Override
    protected Object execute() throws Exception {
        UserApi api = UserApi.getInstance();
        // Registration always precedes login. An exception from it ends execute before the login
        // call.
        registerResult = api.registerByOpenId(userName, nickName, iconUrl);
        User user = api.loginThirdPartyWithUnionId(userName, password, unionId);
        // A null login result is returned as is, and the saved user stays unchanged.
        if (user != null) {
            UserManager.saveLoginUser(user);
        }
        return user;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onUserLoaded((User) result);
    }

    protected void onUserLoaded(User user) throws Exception {
        super.onSuccess(user);
    }

    protected void showToast(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getRegisterResult() {
        return registerResult;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }
}
