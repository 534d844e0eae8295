/*
 * Checked exception with an optional message and no other state; callers must catch or declare it.
 */
package com.pelverix.exception;

/**
 * The server refused the password.
 */
public class PasswordInvalidException extends Exception {

    private static final long serialVersionUID = 1L;

    public PasswordInvalidException() {
        super();
    }

    public PasswordInvalidException(String message) {
        super(message);
    }
}
