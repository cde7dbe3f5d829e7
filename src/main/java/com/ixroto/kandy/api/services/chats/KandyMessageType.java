/*
 * Maps message content types to and from their wire name and numeric code. Both lookups scan every
 * constant and, on a miss, log it and return INVALID instead of throwing or returning null.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.utils.KandyLog;

/**
 * KandyMessageType defines are used to specify the content type of the message.
 *
 */
public enum KandyMessageType {
    INVALID("unknown", -1), CHAT("chat", 0), SMS("sms", 1);

    private int mValue;
    private String mName;
    private static final String TAG = KandyMessageType.class.getSimpleName();
    KandyMessageType(String name, int val) {
        mName = name;
        mValue = val;
    }

    /**
     * Matching is exact and case-sensitive, so "Chat" or a null name yields INVALID.
     */
    public static KandyMessageType fromString(String name) {
        for (KandyMessageType type : values()) {
            if (type.mName.equals(name)) {
                return type;
            }
        }
        KandyLog.e(TAG, "fromString:  not found name="+name);
        return INVALID;
    }

    /**
     * Example: 1 returns SMS, and 5 returns INVALID; -1 also returns INVALID because that is its
     * own code.
     */
    public static KandyMessageType fromInt(int value) {
        for (KandyMessageType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        KandyLog.e(TAG, "fromInt:  not found value="+value);
        return INVALID;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
