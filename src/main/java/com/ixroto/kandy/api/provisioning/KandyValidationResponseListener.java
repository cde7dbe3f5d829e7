/*
 * Callback of validate-and-provision: success hands over the returned credentials, and failure
 * comes through the inherited onRequestFailed.
 */
package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener of the validate-and-provision request.
 */
public interface KandyValidationResponseListener extends KandyBaseResponseListener {

    void onRequestSuccess(IKandyValidationResponse response);
}
