package com.ixroto.kandy.api.services.audio;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

/**
 * Provides the set of the audio device and get the available list of the audio devices
 * It is useful for using the bluetooth audio device and headset audio device
 *
 */
public class KandyAudioService implements IKandyAudioService {
    // LOGTAG
    private static final String TAG = KandyAudioService.class.getSimpleName();
    /**
     * Singleton Instance
     */
    private static KandyAudioService sInstance = null;

    /**
     * Private Constructor.
     */
    private KandyAudioService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * This is a singleton-API through which you can access all
     * functionalities of the KANDY SDK related to the Audio Service.
     *
     * @return The singleton instance for the AudioService class.
     */
    public synchronized static KandyAudioService getInstance() {
        if (sInstance == null) {
            // Created lazily. The synchronized getInstance keeps concurrent first calls from
            // creating two instances.
            sInstance = new KandyAudioService();
        }

        return sInstance;
    }

    @Override
    public IKandyAudioDevice getActiveAudioDevice() {
        // Every call is delegated to the core audio module looked up at call time. This class
        // keeps no device state or cache.
        return KandyCore.getInstance().getModules().getAudioModule().getActiveAudioDevice();
    }

    @Override
    public List<IKandyAudioDevice> getAvailableAudioDevices() {
        return KandyCore.getInstance().getModules().getAudioModule().getAvailableAudioDevices();
    }

    @Override
    public void registerNotificationListener(KandyAudioServiceNotificationListener listener) {
        // Listeners are held by the audio module, so unregistering must pass the same instance
        // given here.
        KandyCore.getInstance().getModules().getAudioModule().registerNotificationListener(listener);
    }

    @Override
    public void setAudioDevice(KandyAudioDeviceType audioDevice) {
        // Takes a device type, not an IKandyAudioDevice. Selecting among devices of the same type
        // is left to the audio module.
        KandyCore.getInstance().getModules().getAudioModule().setAudioDevice(audioDevice);
    }

    @Override
    public void unregisterNotificationListener(KandyAudioServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getAudioModule().unregisterNotificationListener(listener);
    }


}
