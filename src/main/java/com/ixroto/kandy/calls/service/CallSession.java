/*
 * Session states a call can be in; only the state awaiting the user's answer exists.
 */
package com.ixroto.kandy.calls.service;

/**
 * Session state of a call.
 */
public enum CallSession {
    PENDING_USER_ANSWER
}
