/*
 * Watches the phone's cellular call state and reports each change to a GSM notification listener,
 * tagged with the call passed when listening began. startListening registers with the
 * TelephonyManager and records the present state. onCallStateChanged forwards only real
 * transitions. stopListening unregisters and forgets the call.
 */
package com.ixroto.kandy.calls.internal;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyGSMCallServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;

public class GsmCallStateListener extends PhoneStateListener {

    private static final String TAG = GsmCallStateListener.class.getSimpleName();

    private TelephonyManager telephonyManager;
    /**
     * The last state seen; a callback carrying the same state is dropped, so each transition is
     * forwarded once. It is updated even when no listener is set.
     */
    private int lastState;

    private IKandyCall currentCall;
    private KandyGSMCallServiceNotificationListener listener;

    public GsmCallStateListener(Context context, KandyGSMCallServiceNotificationListener listener) {

        this.listener = listener;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void stopListening() {

        KandyLog.d(TAG, "stopToListenState:  ");

        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);

        currentCall = null;
        lastState = TelephonyManager.CALL_STATE_IDLE;
    }

    public void startListening(IKandyCall call) {

        KandyLog.d(TAG, "startToListenState:  ");
        telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        // Seeding from the current state means a callback that repeats the state already in
        // effect, such as OFFHOOK while a cellular call is running, is not reported.
        lastState = telephonyManager.getCallState();
        currentCall = call;

    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:

            KandyLog.i(TAG, "GSM CALL STATE IDLE: onGSMCallDisconnected");
            if (lastState != state) {
                lastState = state;
                if (listener != null) {
                    // currentCall is null before startListening and after stopListening, and the
                    // listener receives it as it is.
                    listener.onGSMCallDisconnected(currentCall, incomingNumber);
                }
            }
            break;
        case TelephonyManager.CALL_STATE_RINGING:

            KandyLog.i(TAG, "GSM CALL STATE RINGING: onGSMCallIncoming");
            if (lastState != state) {
                lastState = state;
                if (listener != null) {
                    listener.onGSMCallIncoming(currentCall, incomingNumber);
                }
            }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:

            KandyLog.i(TAG, "GSM CALL STATE OFFHOOK: onGSMCallConnected");
            if (lastState != state) {
                lastState = state;
                if (listener != null) {
                    listener.onGSMCallConnected(currentCall, incomingNumber);
                }
            }
            break;
        // Any other state value is ignored and leaves lastState unchanged.
        default:
        }
    }
}
