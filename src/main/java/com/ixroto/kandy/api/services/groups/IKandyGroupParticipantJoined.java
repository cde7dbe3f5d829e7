/*
 * One event can list several invitees, and it names a single inviter record.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

/**
 * The inviter added the invitees to the group.
 */
public interface IKandyGroupParticipantJoined extends IKandyGroupMessage {

    public List<KandyRecord> getInvitees();
    public KandyRecord getInviter();
}
