/*
 * Maps wakeup reason strings to two constants, and back again through toString, which returns the
 * same label that fromString matches against.
 */
package com.ixroto.kandy.events.request;

public enum WakeupReason
{
    UNKNOWN("unknown"),
    WAKEUP("wakeup");

    private static final String TAG = WakeupReason.class.getSimpleName();

    private final String label;

    private WakeupReason(String label)
    {
        this.label = label;
    }

    /**
     * Null or unmatched input yields UNKNOWN, and matching ignores case, so "WAKEUP" returns
     * WAKEUP.
     */
    public static WakeupReason fromString(String wakeupReason)
    {
        if (null != wakeupReason) {
            for (WakeupReason reason : WakeupReason.values()) {
                if (reason.label.equalsIgnoreCase(wakeupReason)) {
                    return reason;
                }
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
