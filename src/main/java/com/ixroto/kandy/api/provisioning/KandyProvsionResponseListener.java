/*
 * Callback of the provision request: success hands over the user's details as a KandyUser, and
 * failure uses the inherited code and message.
 */
package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;

/**
 * Listener of the user details (provision) request.
 */
public interface KandyProvsionResponseListener extends KandyBaseResponseListener {

    void onRequestSuccess(KandyUser user);
}
