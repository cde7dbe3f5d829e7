/*
 * Immutable value holding the total, group and single conversation counts exactly as given.
 */
package com.ixroto.kandy.core.services.events.model;

import com.ixroto.kandy.api.services.events.IKandySumOfConversation;

/**
 * Conversation counts read from a conversations response.
 */
public class ConversationCounts implements IKandySumOfConversation {

    private final int total;
    private final int groups;
    private final int singles;

    /**
     * No check is made that groups plus singles equals total; the values are stored as passed.
     */
    public ConversationCounts(int total, int groups, int singles) {
        this.total = total;
        this.groups = groups;
        this.singles = singles;
    }

    @Override
    public int getTotalNumberOfConversations() {
        return total;
    }

    @Override
    public int getNumberOfGroupConversations() {
        return groups;
    }

    @Override
    public int getNumberOfSingleConversations() {
        return singles;
    }
}
