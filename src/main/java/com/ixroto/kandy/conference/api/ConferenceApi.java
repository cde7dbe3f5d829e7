package com.ixroto.kandy.conference.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;

/**
 * Conference operations and invite notification registration. Every operation returns void, and
 * its outcome arrives only through the listener passed in. Adding a listener is separate from any
 * single request, and that listener then receives every later invitation until it is removed.
 */
public interface ConferenceApi {

    /**
     * Add a listener on a conference object. This listener receives notifications when new invitation is received.
     *
     * @param notificationListener
     */
    void addNotificationListener(IKandyMultiPartyConferenceNotificationListener notificationListener);

    /**
     * Remove a listener on a conference object. This listener receives notifications when new invitation is received.
     *
     * @param notificationListener - The notification listener to remove.
     */
    void removeNotificationListener(IKandyMultiPartyConferenceNotificationListener notificationListener);

    /**
     * Creates a new conference
     *
     * @param createListener - The Conference room create listener
     */
    void createConference(KandyMultiPartyConferenceCreateListener createListener);

    /**
     * Creates a new conference and inviting other users to join the conference.
     *
     * @param invitees        - List of invitees
     * @param createAndInviteListener - the CreateAndInvite listener
     */
    void createConferenceAndInvite(KandyMultiPartyConferenceInvitees invitees, KandyMultiPartyConferenceCreateAndInviteListener createAndInviteListener);

    /**
     * Send an invitation to a conference
     *
     * @param conferenceId   - The conference identifier
     * @param invitees       - List of invitees
     * @param inviteListener - The Invite listener
     */
    void inviteToConference(String conferenceId, KandyMultiPartyConferenceInvitees invitees,
                            KandyMultiPartyConferenceInviteListener inviteListener);

    /**
     * End a Conference
     *
     * @param conferenceId - The conference identifier
     * @param endListener  - The response listener
     */
    void endConference(String conferenceId, KandyResponseListener endListener);

    /**
     * Leave a Conference
     *
     * @param conferenceId - The conference identifier
     * @param endListener  - The response listener
     */
    void leaveConference(String conferenceId, KandyResponseListener endListener);

    /**
     * Remove a participant from a conference
     *
     * @param conferenceId - The conference identifier
     * @param userName     - The Invitee to remove
     * @param removeListener  - The response listener
     */
    void removeInvitee(String conferenceId, String userName, KandyResponseListener removeListener);

}
