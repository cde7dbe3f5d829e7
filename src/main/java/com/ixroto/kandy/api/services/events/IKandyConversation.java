/*
 * Pairs a KandyRecord with a KandyConversationType, so one record type can stand for either a peer
 * or a group.
 */
package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * A conversation: the peer or group record and whether it is a single or group conversation.
 */
public interface IKandyConversation {

    public KandyRecord getConversationKandyRecord();
    public KandyConversationType getConversationType();
}
