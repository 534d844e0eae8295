package com.pelverix.exception;

/**
 * A network call was made on the main thread.
 */
public class MyNetworkOnMainThreadException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MyNetworkOnMainThreadException() {
        super();
    }

    public MyNetworkOnMainThreadException(String message) {
        super(message);
    }
}
