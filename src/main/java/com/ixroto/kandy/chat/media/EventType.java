package com.ixroto.kandy.chat.media;

/**
 * Represents type of the Kandy event
 */
public enum EventType {

    /**
     * The rest of events which SDK doesn't know how to convert
     */
    UNKNOWN("unknown"),

    /**
     * GO_FETCH event. This event is like indicator to fetch pending messages
     */
    FETCH_PENDING_MESSAGES("goFetch"),

    /**
     * Chat message event
     */
    CHAT_MESSAGE("chat"),

    /**
     * Chat message was delivered to the destination side
     */
    CHAT_MESSAGE_DELIVERED("chatRemoteAck"),

    /**
     * Group chat message
     */
    GROUP_CHAT_MESSAGE("groupChat"),

    /**
     * Group invition event
     */
    GROUP_CHAT_GROUP_INVITE_MESSAGE("chatGroupInvite"),

    /**
     * Group boot event
     */
    GROUP_CHAT_GROUP_BOOT_MESSAGE("chatGroupBoot"),

    /**
     * Group leave event
     */
    GROUP_CHAT_GROUP_LEAVE_MESSAGE("chatGroupLeave"),

    /**
     * Group update event
     */
    GROUP_CHAT_GROUP_UPDATE_MESSAGE("chatGroupUpdate"),

    /**
     * Group deleted event
     */
    GROUP_CHAT_GROUP_DESTROYED_MESSAGE("chatGroupDelete"),

    /**
     * Missed call event
     */
    MISSED_CALL("missedCall"),

    /**
     * Incoming call event
     */
    INCOMING_CALL("incomingCall"),

    /**
     * Voice mail waiting event
     */
    WAITING_VOICE_MAIL("wmi"),

    /**
     * Ping event
     */
    PING("ping"),

    /**
     * Pong event
     */
    PONG("pong"),

    /**
     * Conference invitation event
     */
    CONFERENCE_INVITE("conferenceInvite"),

    /**
     * Call was answered from other device
     */
    CALL_ANSWERED_FROM_OTHER_DEVICE("answeredCall"),

    /**
     * Private event
     */
    PRIVATE("private");

    /**
     * Name of the event as it arrives from the server, compared ignoring case.
     */
    private String label;

    /**
     * Constructor
     */
    EventType(String label) {
        this.label = label;
    }

    /**
     * Converts a textual representation to the matching {@link EventType},
     * ignoring case
     * 
     * @param text
     *            The textual representation that should be converted
     * @return the matching {@link EventType}, or UNKNOWN if none matches
     */
    public static EventType fromString(String text) {

        // Null or unmatched text gives UNKNOWN instead of throwing. EventDispatcher marks UNKNOWN
        // events as received so the server drops them.
        if (text != null) {
            for (EventType type : EventType.values()) {
                // Values are scanned in declaration order, so if two labels differed only in case,
                // the one declared first would win.
                if (type.label.equalsIgnoreCase(text)) {
                    return type;
                }
            }
        }

        return UNKNOWN;
    }
}
