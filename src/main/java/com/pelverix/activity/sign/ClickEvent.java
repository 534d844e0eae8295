package com.pelverix.activity.sign;

/**
 * Click actions the sign views pass to the activity through Signer.notifyClick; each constant's
 * code equals its position.
 */
public enum ClickEvent {
    EVENT_SIGNING(0),// 立即签到
    EVENT_REPAIR(1),// 立即补签
    EVENT_DRAWER(2),// 立即抽奖
    EVENT_SHARE(3),// 立即分享
    EVENT_RECHARGE(4),// 立即充值
    EVENT_OPEN_VIP(5),// 开通VIP
    EVENT_COUPON(6),// 查看优惠卷
    EVENT_OPEN_REPAIR(7),// 补签
    EVENT_RELOAD_INFO(8);// 重新加载数据

    final int code;

    private ClickEvent(int code) {
        this.code = code;
    }

}
