/*
 * Single callback that is handed each received invite as a KandyMultiPartyConferenceInvite.
 */
package com.ixroto.kandy.api.services.mpv;

/**
 * Notified of invitations to multi party conferences.
 */
public interface IKandyMultiPartyConferenceNotificationListener {

    void onInviteRecieved(KandyMultiPartyConferenceInvite invite);
}
