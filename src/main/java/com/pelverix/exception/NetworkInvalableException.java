/*
 * Checked exception; the no-argument form sets a fixed Chinese message meaning the network is
 * unavailable.
 */
package com.pelverix.exception;

/**
 * No network is available.
 */
public class NetworkInvalableException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkInvalableException() {
        super("网络不可用");
    }

    public NetworkInvalableException(String message) {
        super(message);
    }
}
