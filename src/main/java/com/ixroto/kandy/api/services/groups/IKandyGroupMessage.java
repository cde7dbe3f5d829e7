/*
 * Base of every group notification; it adds the group's record to the IKandyEvent contract.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;

/**
 * An event about a group.
 */
public interface IKandyGroupMessage extends IKandyEvent {

    public KandyRecord getGroupId();
}
