/*
 * Checked exception carrying only an optional message, so callers must catch or declare it.
 */
package com.pelverix.exception;

/**
 * The book's local file is missing.
 */
public class BookFileNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public BookFileNotFoundException() {
        super();
    }

    public BookFileNotFoundException(String message) {
        super(message);
    }
}
