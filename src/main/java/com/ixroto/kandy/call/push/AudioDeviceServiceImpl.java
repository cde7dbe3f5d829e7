/*
 * Implements the audio device service by passing each call straight to the CallManager singleton,
 * which owns the active device, the device list and device switching; this class keeps no state of
 * its own.
 */
package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.spidr.service.impl.CallManager;
import com.ixroto.kandy.internal.services.audio.BaseAudioService;

import java.util.List;

public class AudioDeviceServiceImpl extends BaseAudioService{

    // Constants
    private static final String TAG = AudioDeviceServiceImpl.class.getSimpleName();

    // Instance
    private static AudioDeviceServiceImpl instance = null;

    /* Private constructor to prevent creation of instances*/
    private AudioDeviceServiceImpl() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Singleton method for a {@code AudioDeviceServiceImpl} instance
     *
     * @return an instance of {@code AudioDeviceServiceImpl} object.
     */
    public static synchronized AudioDeviceServiceImpl getInstance() {
        // Lazily creates the one instance; synchronized so that concurrent first calls share it.
        if (instance == null) {
            instance = new AudioDeviceServiceImpl();
        }

        return instance;
    }

    @Override
    public IKandyAudioDevice getActiveAudioDevice() {
        // Every call looks up CallManager again, so the answer always reflects its current state.
        return CallManager.getInstance().getActiveAudioDevice();
    }

    @Override
    public void setAudioDevice(KandyAudioDeviceType audioDeviceType) {
        CallManager.getInstance().setAudioDevice(audioDeviceType);
    }

    @Override
    public List<IKandyAudioDevice> getAvailableAudioDevices() {
        return CallManager.getInstance().getAvailableAudioDevices();
    }
}
