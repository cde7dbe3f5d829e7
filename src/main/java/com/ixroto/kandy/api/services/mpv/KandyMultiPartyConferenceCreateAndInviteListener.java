/*
 * One success callback reports the created room and which invitees succeeded and which failed, so
 * an invite that partly failed still arrives through onRequestSuceeded.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of creating a conference room and inviting to it.
 */
public interface KandyMultiPartyConferenceCreateAndInviteListener extends KandyBaseResponseListener {

    void onRequestSuceeded(KandyMultiPartyConferenceRoom createdConferenceRoom,
            KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees,
            KandyMultiPartyConferenceFailedInvitees failedInvitees);
}
