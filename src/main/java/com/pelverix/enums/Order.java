package com.pelverix.enums;

/**
 * Sort order of the category book list.
 */
public enum Order {
    Hot(1), New(2), Star(3), DownTimes(4);

    private final int value;

    Order(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
