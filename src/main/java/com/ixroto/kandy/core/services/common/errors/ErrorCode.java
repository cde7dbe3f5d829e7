/*
 * Parse failures, each tied to the public Kandy error code reported for it.
 */
package com.ixroto.kandy.core.services.common.errors;

import com.ixroto.kandy.api.services.common.KandyErrorCodes;

/**
 * Errors reported while parsing a server response.
 */
public enum ErrorCode {

    /** The response has no result. */
    EMPTY_RESPONSE(KandyErrorCodes.INTERNAL_ERROR),
    /** The expected array is missing from the response. */
    NO_ARRAY_IN_RESPONSE_RESPONSE(KandyErrorCodes.JSON_PARSE_ERROR);

    /**
     * The KandyErrorCodes value reported to listeners for this error.
     */
    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
