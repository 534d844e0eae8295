package com.pelverix.enums;

/**
 * Kind of VIP zone book list (intent extra "typeValue").
 */
public enum VIPReqType {
    New(1), Hot(2), Free(3), KeyWords(4);

    private final int value;

    VIPReqType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value, or null. */
    public static VIPReqType fromValue(int value) {
        for (VIPReqType t : values()) {
            if (t.value == value) return t;
        }
        return null;
    }
}
