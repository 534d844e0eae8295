package com.pelverix.exception;

/**
 * A chapter could not be loaded; the code is one of ErrorCode.
 */
public class LoadChapterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public LoadChapterException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
