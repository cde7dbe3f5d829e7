/*
 * Implementations are added through IKandyGroupService.registerNotificationListener. Each of the
 * five callbacks takes its matching message type, and all of these are IKandyGroupMessage
 * subtypes.
 */
package com.ixroto.kandy.api.services.groups;

/**
 * Group notifications: group destroyed or updated, participants joined, kicked or left.
 */
public interface KandyGroupServiceNotificationListener {

    public void onGroupDestroyed(IKandyGroupDestroyed message);
    public void onGroupUpdated(IKandyGroupUpdated message);
    public void onParticipantJoined(IKandyGroupParticipantJoined message);
    public void onParticipantKicked(IKandyGroupParticipantKicked message);
    public void onParticipantLeft(IKandyGroupParticipantLeft message);
}
