/*
 * Four states of the access connection: two settled states and two in transition.
 */
package com.ixroto.kandy.api.access;

/**
 * Connection state of the Kandy access.
 */
public enum KandyConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    DISCONNECTING
}
