package com.pelverix.enums;

/**
 * Sort order of posts and comments, sent as a number.
 */
public enum OrderType {
    New(1), Hot(2);

    private final int value;

    OrderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
