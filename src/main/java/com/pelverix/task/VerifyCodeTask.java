/*
 * Checks an SMS verification code with one of two UserApi calls, chosen by
 * UserManager.useSmsSdk(areaCode), and passes sendType as a string. A reply whose status is not
 * "1" after StringUtil.replaceTrim_R_N raises YZMErrorException. execute therefore only ever
 * returns true, and a failed check ends in an exception rather than a false result.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.model.Result;
import com.pelverix.util.UserManager;

import api.UserApi;

/**
 * 校验短信验证码：短信 SDK 地区用 ValidateCodeByShareSDK，其余用 ValidCodeByDaHan；status "1" 为通过，
 * 否则抛 YZMErrorException(不带话，由调用方提示)
 */
public class VerifyCodeTask extends BaseTask {
    private final String areaCode;
    private final String phone;
    private final String code;
    private final int sendType;

    public VerifyCodeTask(Context context, String areaCode, String phone, String code, int sendType) {
        super(context);
        this.areaCode = areaCode;
        this.phone = phone;
        this.code = code;
        this.sendType = sendType;
    }

    @Override
    protected Object execute() throws Exception {
        UserApi api = UserApi.getInstance();
        Result<String> result;
        if (UserManager.useSmsSdk(areaCode)) {
            result = api.validateCodeByShareSdk(areaCode, phone, code, String.valueOf(sendType));
        } else {
            // This branch sends no area code, while the other passes areaCode first.
            result = api.validCodeByDaHan(code, phone, String.valueOf(sendType));
        }
        // A null result, a null status and any other status value are all treated alike, and the
        // exception carries no message.
        if (result == null || result.getStatus() == null
                || !"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new YZMErrorException();
        }
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean valid) throws Exception {
        super.onSuccess(valid);
    }

    public String getPhone() {
        return phone;
    }
}
