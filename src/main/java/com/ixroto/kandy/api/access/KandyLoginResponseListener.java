/*
 * Callback of a login request: success carries no data, and failure comes through the inherited
 * onRequestFailed.
 */
package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener of a login request.
 */
public interface KandyLoginResponseListener extends KandyBaseResponseListener {

    void onLoginSucceeded();
}
