/*
 * Read-only view of one group. Participants come as a List of KandyGroupParticipant, and the
 * caller's own entry is also available on its own. Mute state can be asked for the whole group or
 * for one participant record.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;

import java.util.Date;
import java.util.List;

/**
 * A chat group: id, name, image, participants, limits and mute state.
 */
public interface IKandyGroup {

    public Date getCreationDate();
    public KandyRecord getGroupId();
    public String getGroupName();
    public List<KandyGroupParticipant> getGroupParticipants();
    public IKandyImageItem getImage();
    public int getMaxParticipantsNumber();
    public KandyGroupParticipant getSelfParticipant();
    public boolean isGroupMuted();
    public boolean isParticipantMuted(KandyRecord participant);
}
