/*
 * One event can report several booted records, all removed by the single booter record.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

/**
 * The booter removed the booted participants from the group.
 */
public interface IKandyGroupParticipantKicked extends IKandyGroupMessage {

    public List<KandyRecord> getBooted();
    public KandyRecord getBooter();
}
