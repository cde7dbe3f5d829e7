/*
 * Holds one audio endpoint as three public strings (type, name, id), with a copy constructor and a
 * readable toString; the package-level constants supply the type labels.
 */
package com.ixroto.mobile.impl.services.call;

public class AudioDevice {
    static final String BLUETOOTH = "Bluetooth";
    static final String EARPIECE = "Earpiece";
    static final String HEADPHONE = "Headphone";
    static final String SPEAKER = "Speaker";
    static final String UNKNOWN = "Unknown";

    public String deviceId;
    public String deviceType;
    public String deviceName;

    /**
     * Arguments come in type, name, id order, which differs from the field order; all three are
     * strings, so swapped arguments compile and silently mix up the values.
     */
    AudioDevice(String deviceType, String deviceName, String deviceId) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    AudioDevice(AudioDevice aAudioDevice) {
        this.deviceType = aAudioDevice.deviceType;
        this.deviceName = aAudioDevice.deviceName;
        this.deviceId = aAudioDevice.deviceId;
    }

    @Override
    public String toString() {
        return "AudioDevice :  type(" + deviceType + ") name(" + deviceName + ") id(" + deviceId + ")";
    }
}
