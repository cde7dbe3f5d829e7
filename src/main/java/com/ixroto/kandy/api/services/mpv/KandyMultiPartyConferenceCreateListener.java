/*
 * Success passes only the new KandyMultiPartyConferenceRoom, with no invitee lists, unlike the
 * create-and-invite listener.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Result of creating a conference room.
 */
public interface KandyMultiPartyConferenceCreateListener extends KandyBaseResponseListener {

    void onRequestSuceeded(KandyMultiPartyConferenceRoom createdConferenceRoom);
}
