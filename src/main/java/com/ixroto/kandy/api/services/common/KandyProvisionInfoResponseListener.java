/*
 * Success passes a KandyUserProvisionInfo, and failure passes the inherited code and message.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Listener of the user provision info request.
 */
public interface KandyProvisionInfoResponseListener extends KandyBaseResponseListener {

    void onRequestSuccess(KandyUserProvisionInfo provisionInfo);
}
