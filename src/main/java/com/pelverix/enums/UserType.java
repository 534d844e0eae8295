package com.pelverix.enums;

/**
 * Account kind sent with VIP calls by name.
 */
public enum UserType {
    Normal, Temp;
}
