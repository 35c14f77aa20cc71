/*
 * Immutable pair of a response's code and message, built by HttpHelper when the envelope's code is
 * not 200.
 */
package com.auth.app16.cores.api_helper;

/** A non-200 envelope: its code and msg. */
public class Error {
    private final int code;
    private final String msg;

    public Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
