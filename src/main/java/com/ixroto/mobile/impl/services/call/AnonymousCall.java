/*
 * Places a call for an anonymous user by splitting the outgoing call start in two.
 * createOutgoingCall only stores the requested media options and asks CallMeService to register. A
 * later registration result, delivered by the call message receiver, either replays the stored
 * options into the OutgoingCall start or fails the call. The awaitingRegistration flag ties the
 * two halves together, so only one result acts on a given start.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.Map;

/**
 * Outgoing call of an anonymous "callMe" user. The user is registered for this call only: the
 * establish request first starts the anonymous registration through CallMeService, and the call
 * start continues once the registerSuccess notification arrives (registrationSucceeded). The
 * originator is the caller's display name sent in the call request.
 */
public class AnonymousCall extends OutgoingCall {

    private static final String TAG = "AnonymousCall";

    /**
     * True between the establish request and the registration result.
     */
    private boolean awaitingRegistration = false;

    private boolean requestedVideo;

    private boolean requestedSingleMLine;

    private Map<String, String> requestedCustomParameters;

    public AnonymousCall(String originatorAddress, String terminatorAddress, CallApplicationListener application) {
        super(originatorAddress, terminatorAddress, application);
        // Reuses the originator address as the caller name, since the constructor takes no
        // separate name.
        setCallerName(originatorAddress);
    }

    /**
     * Reached from establishCall / establishAudioCall after the INITIAL state check. The call
     * start is held back until the anonymous registration succeeded.
     */
    @Override
    protected void createOutgoingCall(boolean videoEnabled, boolean singleMLine, Map<String, String> customParameters) {
        // These three values are kept until registrationSucceeded, which passes them unchanged to
        // the OutgoingCall start.
        requestedVideo = videoEnabled;
        requestedSingleMLine = singleMLine;
        requestedCustomParameters = customParameters;
        // Set before registration is requested; registrationSucceeded and registrationFailed act
        // only while it is true.
        awaitingRegistration = true;
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Starting anonymous registration before establishing the call");
        CallMeService.getInstance().startRegistrationProcess();
    }

    /**
     * Continues a call start that waits for the anonymous registration. Does nothing otherwise.
     */
    public void registrationSucceeded() {
        if (awaitingRegistration) {
            // Cleared before the start is replayed, so a second success result, which the receiver
            // sends to every anonymous call, leaves this call alone.
            awaitingRegistration = false;
            super.createOutgoingCall(requestedVideo, requestedSingleMLine, requestedCustomParameters);
        }
    }

    /**
     * Fails a call start that waits for the anonymous registration: the listener gets
     * establishCallFailed and the call is disposed. Does nothing otherwise.
     */
    public void registrationFailed(final MobileError error) {
        if (awaitingRegistration) {
            awaitingRegistration = false;
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous registration failed: " + error.getErrorMessage());
            threadDispatcher.dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    callApplicationInterface.establishCallFailed(AnonymousCall.this, error);
                }
            }, this);
            // Runs at once on this thread, so the listener, reached later on the main thread, may
            // receive a call that is already disposed.
            dispose();
        }
    }
}
