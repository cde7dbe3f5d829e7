/*
 * Credit result callback: success passes an IKandyCredit, and failure passes the inherited
 * response code and message.
 */
package com.ixroto.kandy.api.services.billing;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Receives the user's credit.
 */
public interface KandyUserCreditResponseListener extends KandyBaseResponseListener {

    public void onRequestSuccess(IKandyCredit credit);
}
