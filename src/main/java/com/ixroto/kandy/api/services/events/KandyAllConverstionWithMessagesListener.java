/*
 * Adds hasMore to the payload of KandyAllConversationsListener. The conversation list and counts
 * have the same form as in that listener, and failure uses the inherited onRequestFailed.
 */
package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Receives the user's conversations and their counts after their messages were dispatched;
 * hasMore tells whether more messages remain on the server.
 */
public interface KandyAllConverstionWithMessagesListener extends KandyBaseResponseListener {

    public void onResponseSucceded(boolean hasMore, IKandySumOfConversation sumOfConversation, ArrayList<IKandyConversation> conversations);
}
