package com.ixroto.kandy.api.services.audio;

/**
 * This interface specifies an audio device.
 *
 */
public interface IKandyAudioDevice {

    /**
     * Name for the device
     *
     * @return The audio device name
     */
    public String getName();

    /**
     * Whether the device is active or not
     *
     * @return True when active,otherwise false
     */
    public boolean isActive();


    /**
     * This function is used to return device type defined by <code>KandyAudioDeviceType</code>
     *
     * @return KandyAudioDeviceType
     */
    public KandyAudioDeviceType getType();

    /**
     * This function is used to get the device type name to
     * represent device type
     * Example: Headphone
     *
     * @return String:device type name
     */
    public String getTypeName();

    /**
     * Device ID
     *
     * @return The audio device ID
     */
    public String getId();

}
