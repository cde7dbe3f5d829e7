/*
 * Success passes the country as an IKandyAreaCode, and failure passes the inherited response code
 * and message.
 */
package com.ixroto.kandy.api.services.location;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener of the country info request.
 */
public interface KandyCountryInfoResponseListener extends KandyBaseResponseListener {

    void onRequestSuccess(IKandyAreaCode response);
}
