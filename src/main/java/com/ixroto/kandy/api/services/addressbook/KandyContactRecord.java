/*
 * Holds an optional KandyRecord that ties a phone number or email of a contact to a server user.
 * The field is mutable, and it stays null when the no-argument constructor is used and the setter
 * is never called.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Base of a contact's phone and email records: the Kandy user the record belongs to, if any.
 */
public abstract class KandyContactRecord {

    private KandyRecord mServerIdentifier;

    public KandyContactRecord() {
    }

    public KandyContactRecord(KandyRecord serverIdentifier) {
        mServerIdentifier = serverIdentifier;
    }

    public KandyRecord getServerIdentifier() {
        return mServerIdentifier;
    }

    public void setServerIdentifier(KandyRecord serverIdentifier) {
        mServerIdentifier = serverIdentifier;
    }
}
