/*
 * Carries the changed values as KandyGroupParams, together with the record of the participant who
 * made the change.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * The group's name or image was changed by the updater.
 */
public interface IKandyGroupUpdated extends IKandyGroupMessage {

    public KandyGroupParams getGroupParams();
    public KandyRecord getUpdater();
}
