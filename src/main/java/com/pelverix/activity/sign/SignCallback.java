package com.pelverix.activity.sign;

import com.pelverix.model.Coupon;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;

/**
 * Sign-in results and clicks, reported by Signer to its host.
 * Signer calls onSignSuccess/onSignInfoLoaded/onPrizeDrawn; the host implements
 * onCouponLoaded/onWeekLoaded/onPrizeLoaded, so the former delegate to the latter.
 */
public interface SignCallback {

    void onClickEvent(ClickEvent event);

    void onCouponLoaded(Coupon coupon);

    void onWeekLoaded(PunchWeek week, boolean fromReset);

    void onPrizeLoaded(PunchPrize prize);

    void onError(ESource source, Exception exception);

    default void onSignSuccess(Coupon coupon) {
        onCouponLoaded(coupon);
    }

    default void onSignInfoLoaded(PunchWeek week, boolean fromReset) {
        onWeekLoaded(week, fromReset);
    }

    default void onPrizeDrawn(PunchPrize prize) {
        onPrizeLoaded(prize);
    }
}
