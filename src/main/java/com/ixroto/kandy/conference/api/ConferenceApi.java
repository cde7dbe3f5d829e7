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
    void registerNotificationListener(IKandyMultiPartyConferenceNotificationListener notificationListener);

    /**
     * Remove a listener on a conference object. This listener receives notifications when new invitation is received.
     *
     * @param notificationListener - The notification listener to remove.
     */
    void unregisterNotificationListener(IKandyMultiPartyConferenceNotificationListener notificationListener);

    /**
     * Creates a new conference
     *
     * @param createListener - The Conference room create listener
     */
    void createRoom(KandyMultiPartyConferenceCreateListener createListener);

    /**
     * Creates a new conference and inviting other users to join the conference.
     *
     * @param invitees        - List of invitees
     * @param createAndInviteListener - the CreateAndInvite listener
     */
    void createRoomAndInvite(KandyMultiPartyConferenceInvitees invitees, KandyMultiPartyConferenceCreateAndInviteListener createAndInviteListener);

    /**
     * Send an invitation to a conference
     *
     * @param conferenceId   - The conference identifier
     * @param invitees       - List of invitees
     * @param inviteListener - The Invite listener
     */
    void invite(String conferenceId, KandyMultiPartyConferenceInvitees invitees,
                KandyMultiPartyConferenceInviteListener inviteListener);

    /**
     * End a Conference
     *
     * @param conferenceId - The conference identifier
     * @param endListener  - The response listener
     */
    void destroyRoom(String conferenceId, KandyResponseListener endListener);

    /**
     * Leave a Conference
     *
     * @param conferenceId - The conference identifier
     * @param endListener  - The response listener
     */
    void leave(String conferenceId, KandyResponseListener endListener);

    /**
     * Join a conference under a nick name, registering for its events
     *
     * @param conferenceId - The conference identifier
     * @param userName     - The nick name to join with
     * @param removeListener  - The response listener
     */
    void join(String conferenceId, String userName, KandyResponseListener removeListener);

}
