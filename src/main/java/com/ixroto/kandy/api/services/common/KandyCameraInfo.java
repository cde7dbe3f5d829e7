/*
 * Maps integer camera-facing codes to constants and back; fromInt scans values() for a constant
 * whose code matches.
 */
package com.ixroto.kandy.api.services.common;

public enum KandyCameraInfo {

    UNKNOWN(-1),

    FACING_BACK(0),

    FACING_FRONT(1);

    private int mValue = -1;

    private KandyCameraInfo(int value) {
        mValue = value;
    }

    /**
     * Returns null rather than UNKNOWN when nothing matches, e.g. fromInt(5) gives null while
     * fromInt(-1) gives UNKNOWN.
     */
    public static KandyCameraInfo fromInt(int value) {
        KandyCameraInfo retVal = null;
        for (KandyCameraInfo position : KandyCameraInfo.values()) {
            if (position.toValue() == value) {
                retVal = position;
                break;
            }
        }
        return retVal;
    }

    public int toValue() {
        return mValue;
    }
}
