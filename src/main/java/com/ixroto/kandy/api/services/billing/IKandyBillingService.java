/*
 * Returns nothing, so the credit reaches the caller only through the listener.
 */
package com.ixroto.kandy.api.services.billing;

/**
 * Billing service: the user's credit.
 */
public interface IKandyBillingService {

    void getUserCredit(KandyUserCreditResponseListener listener);
}
