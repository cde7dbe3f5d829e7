/*
 * Three separate int counts; the total has its own getter and is not computed here from the other
 * two.
 */
package com.ixroto.kandy.api.services.events;

/**
 * Number of the user's conversations: all of them, the group ones and the single ones.
 */
public interface IKandySumOfConversation {

    public int getTotalNumberOfConversations();
    public int getNumberOfGroupConversations();
    public int getNumberOfSingleConversations();
}
