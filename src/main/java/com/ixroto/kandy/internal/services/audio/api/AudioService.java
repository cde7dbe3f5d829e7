package com.ixroto.kandy.internal.services.audio.api;

import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;

import java.util.List;

/**
 * A device is selected by KandyAudioDeviceType, not by device instance. Devices are read back as
 * IKandyAudioDevice. Notification listeners are added and removed as a pair, so pass the same
 * instance to remove.
 */
public interface AudioService {

    /**
     * Set the audio device that will be used.
     *
     * @param type The type of audio device to set in terms of {@link KandyAudioDeviceType}
     * @see KandyAudioDeviceType
     */
    void setAudioDevice(KandyAudioDeviceType type);

    /**
     * Get a list of audio devices available.
     *
     * @return The list of {@link IKandyAudioDevice} available
     *
     * @see IKandyAudioDevice
     */
    List<IKandyAudioDevice> getAvailableAudioDevices();

    /**
     * Get the active audio device.
     *
     * @return The current {@link IKandyAudioDevice} used
     *
     * @see IKandyAudioDevice
     */
    IKandyAudioDevice getActiveAudioDevice();

    /**
     * Set the listener to receive status messages regarding audio device events.
     *
     * @param audioServiceNotificationListener Listener that will receive notification messages.
     */
    void registerNotificationListener(KandyAudioServiceNotificationListener audioServiceNotificationListener);

    /**
     * Remove the listener for audio device status.
     *
     * @param audioServiceNotificationListener Listener that was previously registered for notification messages.
     */
    void unregisterNotificationListener(KandyAudioServiceNotificationListener audioServiceNotificationListener);
}
