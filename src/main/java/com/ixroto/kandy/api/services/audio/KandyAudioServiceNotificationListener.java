/*
 * Two callbacks from the audio service: one fires when the active output route changes or cannot
 * be selected, and the other passes the list of devices now available.
 */
package com.ixroto.kandy.api.services.audio;

import com.ixroto.kandy.api.utils.KandyError;

import java.util.ArrayList;

/**
 * Notified when the audio route or the set of available audio devices changes.
 */
public interface KandyAudioServiceNotificationListener {

    /**
     * The active device is null and error set when a route could not be selected.
     */
    void onAudioRouteChanged(IKandyAudioDevice activeAudioDevice, KandyError error);

    void onAvailableAudioRoutesChanged(ArrayList<IKandyAudioDevice> availableAudioDevices);
}
