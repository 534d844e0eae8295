package com.pelverix.exception;

/**
 * The verification code (验证码) is wrong.
 */
public class YZMErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public YZMErrorException() {
        super();
    }

    public YZMErrorException(String message) {
        super(message);
    }
}
