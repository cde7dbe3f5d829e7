package com.ixroto.kandy.api.services.common;

/**
 * This enum represents the network types over which a certain feature will be enabled and supported. You can use the network types to
 * determine whether you want to enable a certain feature over WiFi networks, mobile networks, or both.
 */
public enum ConnectionType {

    /**
     * No network.
     */
    NONE(-1),

    /**
     * The mobile network.
     */
    MOBILE(0),

    /**
     * A WiFi network.
     */
    WIFI(1),

    /**
     * All networks.
     */
    ALL(15);

    private int value;

    ConnectionType(int value) {
        this.value = value;
    }

    public static ConnectionType fromValue(int value) {
        // Any value other than 0, 1 or 15 maps to NONE, so this never returns null. For example, 2
        // gives NONE, and so does -1.
        return (value == MOBILE.getValue()) ? MOBILE : (value == WIFI.getValue()) ? WIFI : (value == ALL.getValue()) ? ALL : NONE;
    }

    /**
     * @return The enum value.
     * @hide
     */
    public int getValue() {
        return value;
    }
}
