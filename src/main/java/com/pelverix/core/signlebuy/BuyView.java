package com.pelverix.core.signlebuy;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Price styling shared by the buy panels.
 */
public class BuyView {

    private static final int COLOR_DISCOUNT = 0xffff5a3c;
    private static final int COLOR_NORMAL = 0xff353c46;

    /** A discounted price is shown bold in the accent colour, a normal one plain. */
    public static void setStyleText(boolean hasDiscount, TextView priceView) {
        if (priceView == null) return;
        priceView.setTextColor(hasDiscount ? COLOR_DISCOUNT : COLOR_NORMAL);
        int flags = priceView.getPaintFlags();
        priceView.setPaintFlags(hasDiscount ? flags | Paint.FAKE_BOLD_TEXT_FLAG : flags & ~Paint.FAKE_BOLD_TEXT_FLAG);
    }
}
