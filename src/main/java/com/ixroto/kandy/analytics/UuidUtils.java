/*
 * Static wrappers over java.util.UUID: generate and newUuid both return a fresh random UUID, and
 * fromString parses the standard text form.
 */
package com.ixroto.kandy.analytics;

import java.util.UUID;

/**
 * Random UUIDs for call labels, events and files.
 */
public class UuidUtils {

    public static UUID generate() {
        return UUID.randomUUID();
    }

    public static UUID newUuid() {
        return generate();
    }

    /**
     * @throws IllegalArgumentException if the text is not a UUID
     */
    public static UUID fromString(String uuid) {
        return UUID.fromString(uuid);
    }
}
