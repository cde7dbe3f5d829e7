/*
 * Translates the lower call layer's CallState.Type values into KandyCallState through a single
 * static switch. Most types map one to one. Two types share one result, and any unlisted type
 * falls back to TERMINATED, so callers always get a usable state.
 */
package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Maps the state of the call
 */

public class CallStateMapper {
    private static final String TAG = null;

    /**
     * Map spidr call state to {@link KandyCallState}
     *
     * @param callStateType the call state
     * @return {@link KandyCallState}
     */
    public static final KandyCallState toKandyCallState(final CallState.Type callStateType) {
        KandyCallState state;

        // A null type makes the switch throw NullPointerException before any case runs.
        switch (callStateType) {

            case INITIAL:
                state = KandyCallState.INITIAL;
                break;
            case DIALING:
                state = KandyCallState.DIALING;
                break;
            case RINGING:
                state = KandyCallState.RINGING;
                break;
            case ANSWERING:
                state = KandyCallState.ANSWERING;
                break;
            case SESSION_PROGRESS:
                state = KandyCallState.SESSION_PROGRESS;
                break;
            // JOINING and IN_CALL both become TALKING, so a caller holding the result cannot tell
            // which of the two the call was in.
            case JOINING:
            case IN_CALL:
                state = KandyCallState.TALKING;
                break;
            case ON_HOLD:
                state = KandyCallState.ON_HOLD;
                break;
            case REMOTELY_HELD:
                state = KandyCallState.REMOTELY_HELD;
                break;
            case ON_DOUBLE_HOLD:
                state = KandyCallState.ON_DOUBLE_HOLD;
                break;
            case ENDED:
                state = KandyCallState.TERMINATED;
                break;
            // Any type without its own case is logged as an error and reported as TERMINATED
            // rather than throwing. ENDED also maps to TERMINATED, so the two are
            // indistinguishable to the caller.
            default:
                KandyLog.e(TAG, "getState: default: UNKNOWN spidr state: " + callStateType);
                state = KandyCallState.TERMINATED;
                break;
        }

        return state;
    }
}
