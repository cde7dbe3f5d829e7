package com.ixroto.kandy.api.services.audio;

public enum KandyAudioDeviceType {

    /**
     * Represents the build-in microphone or the earpiece speaker (phone's receiver)
     * devices.
     */
    EARPIECE("Earpiece"),

    /**
     * Represents the build-in loudspeaker (speakerphone) devices
     */
    SPEAKER("Speaker"),

    /**
     * Represents a headset device that supports a bidirectional voice link.
     * between the user and remote party.
     */
    HEADPHONES("Headphone"),

    /**
     * Represents a bluetooth headset device that supports a bidirectional voice link.
     * between the user and remote party.
     */
    BLUETOOTH("Bluetooth"),

    /**
     * fromString falls back to this for null or unmatched input.
     */
    UNKNOWN("Unknown");

    /**
     * This holds the display label, which differs from the constant name returned by name():
     * HEADPHONES has "Headphone".
     */
    private String name;

    private KandyAudioDeviceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returns the display label, so string concatenation shows "Headphone", not "HEADPHONES".
        return name;
    }

    public static KandyAudioDeviceType fromString(String type) {
        KandyAudioDeviceType result = UNKNOWN;
        if (type != null) {
            for (KandyAudioDeviceType res : KandyAudioDeviceType.values()) {
                // Compares against display labels, not constant names: "headphone" gives
                // HEADPHONES, but "HEADPHONES" gives UNKNOWN.
                if (type.equalsIgnoreCase(res.name)) {
                    result = res;
                    break;
                }
            }
        }
        return result;
    }

}
