/*
 * Success carries no data, and failure comes through the inherited onRequestFailed.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Listener of a transfer cancel request.
 */
public interface KandyResponseCancelListener extends KandyBaseResponseListener {

    void onCancelSucceded();
}
