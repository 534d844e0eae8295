/*
 * Generic holder of a numeric status, a message and a data payload of type T.
 */
package com.pelverix.model;

/**
 * Envelope of the RequestParam calls: {"status":200,"message":"...","data":{...}}.
 * 200 is success.
 */
public class ResponseModel<T> {

    /**
     * An int, so a new instance reads 0 until setStatus runs.
     */
    private int status;

    private String message;

    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
