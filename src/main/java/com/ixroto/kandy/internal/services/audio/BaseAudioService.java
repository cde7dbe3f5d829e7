package com.ixroto.kandy.internal.services.audio;

import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;
import com.ixroto.kandy.engine.call.audio.impl.AudioServiceImpl;
import com.ixroto.kandy.internal.services.audio.api.AudioService;

/**
 * The base class for audio service implementations
 */
public abstract class BaseAudioService implements AudioService {
    /**
     * Registration goes to the shared AudioServiceImpl instance, so every subclass uses the same
     * listener registry.
     */
    @Override
    public void setNotificationListener(KandyAudioServiceNotificationListener audioServiceNotificationListener) {
        AudioServiceImpl.getInstance().setNotificationListener(audioServiceNotificationListener);
    }

    @Override
    public void removeNotificationListener(KandyAudioServiceNotificationListener audioServiceNotificationListener) {
        AudioServiceImpl.getInstance().removeNotificationListener(audioServiceNotificationListener);
    }
}
