package com.ixroto.kandy.internal.services.audio;

import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;
import com.ixroto.kandy.call.spidr.service.impl.CallManager;
import com.ixroto.kandy.internal.services.audio.api.AudioService;

/**
 * The base class for audio service implementations
 */
public abstract class BaseAudioService implements AudioService {
    /**
     * Registration goes to the shared CallManager instance, so every subclass uses the same
     * listener registry.
     */
    @Override
    public void registerNotificationListener(KandyAudioServiceNotificationListener audioServiceNotificationListener) {
        CallManager.getInstance().registerNotificationListener(audioServiceNotificationListener);
    }

    @Override
    public void unregisterNotificationListener(KandyAudioServiceNotificationListener audioServiceNotificationListener) {
        CallManager.getInstance().unregisterNotificationListener(audioServiceNotificationListener);
    }
}
