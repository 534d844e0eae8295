package com.pelverix.enums;

/**
 * Kind of book list opened from a book detail page (intent extra "typeValue").
 */
public enum BookReqType {
    New(1), Hot(2), Free(3), Finished(4);

    private final int value;

    BookReqType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value, or null. */
    public static BookReqType fromValue(int value) {
        for (BookReqType t : values()) {
            if (t.value == value) return t;
        }
        return null;
    }
}
