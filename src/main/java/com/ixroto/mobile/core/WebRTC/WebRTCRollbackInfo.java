/*
 * Snapshot of the local SDP and media flags; the call code writes and reads its public fields
 * directly.
 */
package com.ixroto.mobile.core.WebRTC;

/**
 * The local state WebRTCCall saves before creating an offer, so that rollback can restore it.
 */
public class WebRTCRollbackInfo {

    public String localSDP;
    public boolean audioEnabled;
    public boolean videoAdded;
    public boolean videoEnabled;
}
