/*
 * Group event that adds only the record of the participant who destroyed the group.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * The group was destroyed by the eraser.
 */
public interface IKandyGroupDestroyed extends IKandyGroupMessage {

    public KandyRecord getEraser();
}
