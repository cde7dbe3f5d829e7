/*
 * Five constants: NONE, IN_PROGRESS, and the end states COMLETED, FAILED and CANCELED.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * State of a media transfer.
 */
public enum KandyTransferState {
    NONE,
    IN_PROGRESS,
    COMLETED,
    FAILED,
    CANCELED
}
