package com.pelverix.exception;

/**
 * The balance (gold plus coupons) does not cover the price.
 */
public class GoldCoinTooLittleException extends Exception {

    private static final long serialVersionUID = 1L;

    public GoldCoinTooLittleException() {
        super();
    }

    public GoldCoinTooLittleException(String message) {
        super(message);
    }
}
