/*
 * Read-only view of a transfer: byte counts are longs, the percentage is an int, and the phase is
 * a KandyTransferState.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * Progress of a media upload or download: bytes expected and transferred, percentage and state.
 */
public interface IKandyTransferProgress {

    public long getByteExpected();
    public long getByteTransfer();
    public int getProgress();
    public KandyTransferState getState();
}
