package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Every room operation after creation is addressed by a chat room ID string, and results arrive
 * only through listeners, since no method returns a value. join takes the invite date as a String.
 * To unregister a notification listener, pass the same instance that was registered.
 */
public interface IKandyMultiPartyConferenceService {

    /**
     * This method create new room and return to user the room representation.
     * After created room, user can invite others to it or destroy it.
     *
     * @param listener
     *            user will be notified about the result here
     */
    void createRoom(KandyMultiPartyConferenceCreateListener listener);

    /**
     * This method create new room and invite others to this.
     * After created room, user can destroy it.
     *
     * @param parms
     *            The invitees
     * @param listener
     *            user will be notified about the result here
     */
    void createRoomAndInvite(KandyMultiPartyConferenceInvitees parms,
                                                             KandyMultiPartyConferenceCreateAndInviteListener listener);

    /**
     * This method destroys a conference room.
     *
     * @param chatId
     *            chat room ID
     * @param listener
     *            SDK user will be notified about the result

     */
    void destroyRoom(String chatId, KandyResponseListener listener);

    /**
     * Invites parties to a conference room.
     *
     * @param chatId
     *            chat room ID
     * @param params
     *            the invitees
     * @param listener
     *            SDK user will be notified about the result here
     */
    void invite(String chatId,
                KandyMultiPartyConferenceInvitees params,
                KandyMultiPartyConferenceInviteListener listener);

    /**
     * This method joins a conference room.
     *
     * @param chatId
     *            chat room ID
     * @param date
     *            the invite date
     * @param listener
     *            SDK user will be notified about the result here
     */
    void join(String chatId, String date, KandyResponseListener listener);

    /**
     * This method will allow a user to leave a conference room.
     *
     * @param chatId
     *            chat room ID
     * @param listener
     *            user will be notified about the result here
     */
    void leave(String chatId, KandyResponseListener listener);

    /**
     * Register conference notification listener.
     *
     * @param listener
     *            user will be notified about any conference notification here
     */
    void registerNotificationListener(IKandyMultiPartyConferenceNotificationListener listener);

    /**
     * Unregister conference notification listener.
     *
     * @param listener
     *            the listener to remove
     */
    void unregisterNotificationListener(IKandyMultiPartyConferenceNotificationListener listener);

}
