/*
 * Wraps an AudioDevice by copying its id, name and raw type string, and parses that string into a
 * KandyAudioDeviceType. equals compares all four fields. isActive uses it to match this wrapper
 * against the audio service's current active device, so a wrapper built at an earlier time still
 * counts as active when its fields match.
 */
package com.ixroto.kandy.internal.services.audio.impl;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.mobile.impl.services.call.AudioDevice;

/**
 * The {@link KandyAudioDeviceImpl} contains audio device properties:<br>
 * id, type, type name, name. Also it can check, if this audio device is active right now.
 *
 */
public class KandyAudioDeviceImpl implements IKandyAudioDevice {

    private String   deviceId;
    public KandyAudioDeviceType type;
    public String   typeName;
    public String   deviceName;

    /**
     * Create IKandyAudioDevice from AudioDevice.
     *
     * @param audioDevice the device to copy the properties from
     */
    public KandyAudioDeviceImpl(AudioDevice audioDevice) {
        deviceId = audioDevice.deviceId;
        deviceName = audioDevice.deviceName;
        // The raw type string is kept next to the parsed type, so the name the device reported
        // stays available.
        typeName = audioDevice.deviceType;
        type = KandyAudioDeviceType.fromString(audioDevice.deviceType);
    }

    /**
     * Null-safe comparison of each field. Two distinct wrappers of the same device are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass never equals this one.
        if (getClass() != obj.getClass())
            return false;
        KandyAudioDeviceImpl other = (KandyAudioDeviceImpl) obj;
        if (deviceId == null ? other.deviceId != null : !deviceId.equals(other.deviceId))
            return false;
        if (type != other.type)
            return false;
        if (typeName == null ? other.typeName != null : !typeName.equals(other.typeName))
            return false;
        if (deviceName == null ? other.deviceName != null : !deviceName.equals(other.deviceName))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "KandyAudioDevice [id=" + deviceId + ", type=" + type + ", typeName=" + typeName + ", name=" + deviceName + "]";
    }

    @Override
    public boolean isActive() {
        // The active device is looked up again on each call through the global services. If none
        // is active, equals gets null and the result is false.
        IKandyAudioDevice activeDevice = Kandy.getServices().getAudioService().getActiveAudioDevice();
        return this.equals(activeDevice);
    }

    @Override
    public String getId() {
        return this.deviceId;
    }

    @Override
    public String getName() {
        return this.deviceName;
    }

    @Override
    public KandyAudioDeviceType getType() {
        return this.type;
    }

    @Override
    public String getTypeName() {
        return this.typeName;
    }
}
