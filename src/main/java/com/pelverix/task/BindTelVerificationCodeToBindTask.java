/*
 * Sends a password change request for one of three operations and passes the server's boolean
 * answer to the success callback. The first constructor binds a phone number to an existing user
 * id and sends an empty password. The second, for register or set, uses the phone number as both
 * the account id and the phone.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * 设置密码 / 注册 / 绑定手机（ChangePwd）：Bind 时号码已被使用抛出 UserTelRepeatException
 */
public class BindTelVerificationCodeToBindTask extends BaseTask {

    /** 操作类型，以名字发给服务器 */
    public enum Operate_Type {
        Bind, Register, Set
    }

    private final String userId;
    private final String password;
    private final Operate_Type operateType;
    private final String phoneNum;

    /** 绑定手机 */
    public BindTelVerificationCodeToBindTask(Context context, String userId, String tel) {
        super(context);
        this.userId = userId;
        // Binding sends an empty password, so only the number is attached to the user.
        this.password = "";
        this.operateType = Operate_Type.Bind;
        this.phoneNum = tel;
    }

    /** 注册或找回密码：以手机号为账号设置密码 */
    public BindTelVerificationCodeToBindTask(Context context, String password, Operate_Type operateType, String phoneNum) {
        super(context);
        // The phone number doubles as the account id, so getUserId and getTel return the same
        // value for these tasks.
        this.userId = phoneNum;
        this.password = password;
        this.operateType = operateType;
        this.phoneNum = phoneNum;
    }

    @Override
    protected Object execute() throws Exception {
        return UserApi.getInstance().changePassword(userId, password, operateType, phoneNum);
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean ok) throws Exception {
        super.onSuccess(ok);
    }

    /**
     * Posts the event through the application-wide default message sender.
     */
    protected void sendEvent(BaseEvent event) {
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    public Operate_Type getOperateType() {
        return operateType;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getTel() {
        return phoneNum;
    }

    public String getUserId() {
        return userId;
    }
}
