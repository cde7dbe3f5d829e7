/*
 * There is only one constant, so the choice is BLOCKED or null.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Options of an outgoing PSTN call. BLOCKED hides the caller id; any other value (or null) shows it.
 */
public enum KandyOutgoingPSTNCallOptions {
    BLOCKED
}
