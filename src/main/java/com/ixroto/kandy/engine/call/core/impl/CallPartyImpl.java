/*
 * Call party identified by a KandyRecord, stored as given, including null.
 */
package com.ixroto.kandy.engine.call.core.impl;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.calls.service.CallParty;

/**
 * A call party identified by its record (which may be null when the local name was rejected).
 */
public class CallPartyImpl implements CallParty {

    private final KandyRecord record;

    public CallPartyImpl(KandyRecord record) {
        this.record = record;
    }
}
