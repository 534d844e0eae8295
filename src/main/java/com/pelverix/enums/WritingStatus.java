package com.pelverix.enums;

/**
 * Writing state filter; the values match Book.getWritestatus().
 */
public enum WritingStatus {
    Unknown(0), Writing(101), Completed(102);

    private final int value;

    WritingStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
