/*
 * Maps statuses of the response envelope to numeric codes. Only OK, with code 0, is defined, so
 * any other code means an error.
 */
package com.ixroto.kandy.response;

/**
 * The "status" value of the Kandy response envelope {"status", "message", "result"}.
 */
public enum ResponseStatus {
    /** The request succeeded; any other status is an error code. */
    OK(0);

    private final int code;

    ResponseStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
