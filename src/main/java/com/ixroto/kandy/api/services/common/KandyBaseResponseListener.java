/*
 * Every request listener inherits this failure callback, so failures have the same form across
 * services.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Base listener of every Kandy request: reports a failure with the server or local error code.
 */
public interface KandyBaseResponseListener {

    void onRequestFailed(int responseCode, String err);
}
