/*
 * Mutable holder for a conversation's record and type, exposed through IKandyConversation. Setters
 * fill the two fields and the getters return them as stored, so both read null until set.
 */
package com.ixroto.kandy.messaging.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.KandyConversationType;

public class ConversationInfo implements IKandyConversation{

    private KandyRecord conversationRecord;
    private KandyConversationType conversationType;


    public void setConversationRecord(KandyRecord conversationRecord) {
        this.conversationRecord = conversationRecord;
    }

    public void setConversationType(KandyConversationType conversationType){
        this.conversationType = conversationType;
    }

    /** {@inheritDoc} */
    @Override
    public KandyRecord getConversationKandyRecord() {
        return conversationRecord;
    }

    /** {@inheritDoc} */
    @Override
    public KandyConversationType getConversationType() {
        return conversationType;
    }
}
