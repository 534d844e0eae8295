package com.pelverix.activity.sign;

/**
 * Which sign-in request failed, passed to SignCallback.onError.
 */
public enum ESource {
    ERROR_FOR_SIGN_INFO,// 加载签到信息失败
    ERROR_FOR_SIGNING,// 签到或补签失败
    ERROR_FOR_PRIZE// 抽奖失败
}
