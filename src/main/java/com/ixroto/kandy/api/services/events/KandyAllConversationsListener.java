/*
 * Success passes both the counts and an ArrayList of IKandyConversation, and failure comes through
 * the inherited onRequestFailed with a code and message.
 */
package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Receives the user's conversations and their counts.
 */
public interface KandyAllConversationsListener extends KandyBaseResponseListener {

    public void onResponseSucceded(IKandySumOfConversation sumOfConversation, ArrayList<IKandyConversation> conversations);
}
