/*
 * Mutable holder for one transfer's progress: a progress number, bytes transferred and expected,
 * and a state that starts as NONE. Setters store values as given with no checks, and progress is
 * not derived from the byte counts, so callers must keep them consistent.
 */
package com.ixroto.kandy.chat.transfer;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyTransferState;

public class TransferProgress implements IKandyTransferProgress {

    /**
     * Set by callers; nothing here limits it to a range such as 0 to 100.
     */
    private int progress;
    private long byteTransfer;
    private long byteExpected;

    private KandyTransferState state = KandyTransferState.NONE;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setByteTransfer(long byteTransfer) {
        this.byteTransfer = byteTransfer;
    }

    public void setState(KandyTransferState state) {
        this.state = state;
    }

    public void setByteExpected(long byteExpected) {
        this.byteExpected = byteExpected;
    }

    @Override
    public long getByteExpected() {
        return byteExpected;
    }

    @Override
    public long getByteTransfer() {
        return byteTransfer;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public KandyTransferState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "KandyTransferProgress [byteTransfer=" + byteTransfer + ", byteExpected=" + byteExpected + ", progress="
                + progress + ", state=" + state + "]";
    }
}
