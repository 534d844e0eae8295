/*
 * Checked exception keeping the failing call's name and error text apart while also joining them
 * as the message, so ("login", "timeout") gives "login:timeout".
 */
package com.pelverix.exception;

/**
 * A server call failed; the message names the call and the reason.
 */
public class ServerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String methodName;

    private final String errorMessage;

    public ServerException(String methodName, String errorMessage) {
        super(methodName + ":" + errorMessage);
        this.methodName = methodName;
        this.errorMessage = errorMessage;
    }

    public ServerException(String methodName, Exception cause) {
        // A null cause yields the message "name:null" and a null error text; otherwise the cause's
        // message is used and the cause is kept.
        super(methodName + ":" + (cause == null ? null : cause.getMessage()), cause);
        this.methodName = methodName;
        this.errorMessage = cause == null ? null : cause.getMessage();
    }

    public String getMethodName() {
        return methodName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
