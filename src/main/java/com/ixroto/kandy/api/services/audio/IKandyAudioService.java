package com.ixroto.kandy.api.services.audio;

import java.util.List;

/**
 * The AudioService interface,use it to control the audio device
 *
 */

public interface IKandyAudioService {

    /**
     * Selects the given audio device if it is valid
     *
     * @param audioDevice The device that you want to set
     * @see IKandyAudioDevice
     * To know about this class,first you can use {@link #getAvailableAudioDevices()} to get all available device
     */
    public void setAudioDevice(KandyAudioDeviceType audioDevice);

    /**
     * Get current active audio device
     *
     * @return <b>IKandyAudioDevice</b> instance
     * @see IKandyAudioDevice
     */
    public IKandyAudioDevice getActiveAudioDevice();

    /**
     * Get all available devices
     *
     * @return The list of <b>IKandyAudioDevice</b> instance
     * @see IKandyAudioDevice
     */
    public List<IKandyAudioDevice> getAvailableAudioDevices();

    /**
     * Register for audio service events
     *
     * @param listener Audio event listener
     * @see KandyAudioServiceNotificationListener
     */
    public void registerNotificationListener(KandyAudioServiceNotificationListener listener);

    /**
     * Remove the event listener
     *
     * @param listener Audio event listener
     * @see KandyAudioServiceNotificationListener
     */
    public void unregisterNotificationListener(KandyAudioServiceNotificationListener listener);
}
