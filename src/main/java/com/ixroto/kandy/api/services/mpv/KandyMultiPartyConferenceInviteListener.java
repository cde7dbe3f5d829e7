/*
 * Success splits the invitees into those that succeeded and those that failed; unlike
 * create-and-invite, no room is passed back.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of inviting to an existing conference room.
 */
public interface KandyMultiPartyConferenceInviteListener extends KandyBaseResponseListener {

    void onRequestSuceeded(KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees,
            KandyMultiPartyConferenceFailedInvitees failedInvitees);
}
