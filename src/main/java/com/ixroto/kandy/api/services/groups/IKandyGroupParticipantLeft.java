/*
 * Reports one leaver and the full admin list as it stands once the leave is applied.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

/**
 * The leaver left the group; admins are the group's admins after it.
 */
public interface IKandyGroupParticipantLeft extends IKandyGroupMessage {

    public List<KandyRecord> getAdmins();
    public KandyRecord getLeaver();
}
