/*
 * Three callbacks follow the cellular call through incoming, connected and disconnected. Each one
 * passes the tracked Kandy call and the cellular number.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Notified of GSM (cellular) calls while a Kandy call is tracked. The call may be null.
 */
public interface KandyGSMCallServiceNotificationListener {

    void onGSMCallIncoming(IKandyCall call, String incomingNumber);

    void onGSMCallConnected(IKandyCall call, String incomingNumber);

    void onGSMCallDisconnected(IKandyCall call, String incomingNumber);
}
