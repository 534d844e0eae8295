package com.pelverix.exception;

/**
 * Codes carried by LoadChapterException.
 */
public class ErrorCode {

    /** The chapter content could not be fetched or was empty. */
    public static final int CODE_001 = 1;

    /** The chapter file could not be read. */
    public static final int CODE_002 = 2;

    private ErrorCode() {
    }
}
