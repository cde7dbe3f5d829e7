/*
 * Callback of a logout request: success carries no data, and failure comes through the inherited
 * onRequestFailed.
 */
package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener of a logout request.
 */
public interface KandyLogoutResponseListener extends KandyBaseResponseListener {

    void onLogoutSucceeded();
}
