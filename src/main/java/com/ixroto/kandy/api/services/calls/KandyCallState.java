/*
 * Ten states, declared from INITIAL to TERMINATED, with three hold variants between TALKING and
 * TERMINATED.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * The states of a call as the application sees them.
 */
public enum KandyCallState {
    INITIAL,
    DIALING,
    RINGING,
    ANSWERING,
    SESSION_PROGRESS,
    TALKING,
    ON_HOLD,
    REMOTELY_HELD,
    ON_DOUBLE_HOLD,
    TERMINATED
}
