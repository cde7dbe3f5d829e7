package com.ixroto.kandy.api.services.calls;

/**
 *
 * Represents the type of record in the call
 *
 */
public enum KandyRecordType {
    CONTACT, GROUP;
    /**
     * Get the KandyRecordType from an int
     *
     * @param value
     * The value
     * @return The KandyRecordType
     */
    public static KandyRecordType fromInt(int value) {
        // 0 and 1 mirror toInt. Any other value returns null rather than throwing.
        switch (value) {
            case 0:
                return CONTACT;
            case 1:
                return GROUP;
            default:
                return null;
        }
    }


    /**
     * Convert the given KandyRecordType to the int representation.
     *
     * @param type
     * The KandyRecordType
     * @return The int representing the KandyRecordType
     */
    public static int toInt(KandyRecordType type) {
        // A null type throws NullPointerException from the switch. -1 is reached only for a
        // constant without a case.
        switch (type) {
            case CONTACT:
                return 0;
            case GROUP:
                return 1;
        }
        return -1;
    }
}
