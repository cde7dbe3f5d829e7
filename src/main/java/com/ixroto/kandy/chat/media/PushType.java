/*
 * Maps the integer "pushType" field to an enum, falling back to NON_PUSH for values it does not
 * know.
 */
package com.ixroto.kandy.chat.media;

/**
 * How an event reached the device: not by push, or by a passive push (the "pushType" value 2).
 */
public enum PushType {
    NON_PUSH(0),
    PASSIVE_PUSH(2);

    private final int value;

    PushType(int value) {
        this.value = value;
    }

    /** The push type of the given "pushType" value; NON_PUSH for any other value. */
    public static PushType fromInt(int value) {
        // Linear scan over the constants: fromInt(2) returns PASSIVE_PUSH and fromInt(0) matches
        // NON_PUSH in the loop, while fromInt(1) finds nothing and reaches the fallback.
        for (PushType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NON_PUSH;
    }

    /** Same as {@link #fromInt(int)}. */
    public static PushType fromValue(int value) {
        return fromInt(value);
    }
}
