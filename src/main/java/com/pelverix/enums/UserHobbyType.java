package com.pelverix.enums;

/**
 * Reading preference; the values are the hobby ids of BookHobby (0: none chosen).
 */
public enum UserHobbyType {
    normal(0), man(1), woman(2), publish(22);

    private final int value;

    UserHobbyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
