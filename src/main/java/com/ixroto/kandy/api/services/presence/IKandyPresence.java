/*
 * Exposes a user's presence: the user record paired with the date that user was last seen.
 */
package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.Date;

/**
 * Presence of a user: when the user was last seen.
 */
public interface IKandyPresence {

    public Date getLastSeenDate();
    public KandyRecord getUser();
}
