package com.pelverix.enums;

/**
 * Charge filter of the category book list.
 */
public enum BookRechargeType {
    Default(0), Free(1), Recharge(2), Vip(3);

    private final int value;

    BookRechargeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
