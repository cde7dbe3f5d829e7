package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.audio.BaseAudioDeviceService;
import com.ixroto.kandy.impl.media.audio.devices.AudioDeviceManager;

import java.util.List;

/**
 * Forwards every call to the AudioDeviceManager singleton and keeps no state of its own.
 */
public class AudioDeviceServiceImpl extends BaseAudioDeviceService{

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
        if (instance == null) {
            instance = new AudioDeviceServiceImpl();
        }

        return instance;
    }

    @Override
    public IKandyAudioDevice getActiveAudioDevice() {
        return AudioDeviceManager.getInstance().getActiveAudioDevice();
    }

    @Override
    public void selectAudioDevice(KandyAudioDeviceType audioDeviceType) {
        AudioDeviceManager.getInstance().selectAudioDevice(audioDeviceType);
    }

    @Override
    public List<IKandyAudioDevice> getAudioDevices() {
        return AudioDeviceManager.getInstance().getAudioDevices();
    }
}
