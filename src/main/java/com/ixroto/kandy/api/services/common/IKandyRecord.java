/*
 * Exposes the full URI, its user-name and domain parts, and the record's KandyRecordType.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * A user or group address of the form user@domain.
 */
public interface IKandyRecord {

    String getUri();

    KandyRecordType getType();

    String getUserName();

    String getDomain();
}
