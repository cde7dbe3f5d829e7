package com.ixroto.kandy.internal.services.audio.impl;

import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.impl.services.call.AudioDevice;

import java.util.ArrayList;

/**
 * AudioDevice conversion utility.
 */
public class AudioDeviceUtils {

    private static final String TAG = AudioDeviceUtils.class.getSimpleName();


    /**
     * Find an AudioDevice by type.
     *
     * @param audioDeviceType AudioDevice type.
     * @param availableAudioDevices
     *            The list of available audio devices to loop through
     * @return AudioDevice if found, otherwise null
     */
    public static AudioDevice findAudioDeviceByType(KandyAudioDeviceType audioDeviceType, ArrayList<AudioDevice> availableAudioDevices) {
        // Returns null both when the list is null and when no device has the requested type.
        AudioDevice audioDevice = null;
        if (availableAudioDevices == null) {
            KandyLog.d(TAG, "getAudioDeviceByType:  " + "availableAudioDevices = null ");
            return audioDevice;
        }
        for (int i = 0; i < availableAudioDevices.size(); i++) {
            AudioDevice audioDevice_ = availableAudioDevices.get(i);
            // The match needs the enum's toString() to equal deviceType exactly, case included.
            // The first matching device in list order wins. audioDeviceType must be non-null
            // whenever the list is non-empty.
            if (audioDeviceType.toString().equals(audioDevice_.deviceType)) {
                audioDevice = audioDevice_;
                KandyLog.d(TAG, "getAudioDeviceByType:  " + "audioDevice = " + audioDevice_);
                return audioDevice;
            }
        }
        KandyLog.d(TAG, "getAudioDeviceByType:  " +
                "the audioDeviceType " + audioDeviceType + " isnt available in " + availableAudioDevices);
        return audioDevice;
    }

    /**
     * Convert AudioDevice to KandyAudioDevice.
     * @param audioDevice AudioDevice to convert.
     * @return KandyAudioDeviceImpl
     */
    public static IKandyAudioDevice convertToKandyAudioDevice(AudioDevice audioDevice) {
        IKandyAudioDevice result = null;
        // A null input gives a null result, logged at debug level.
        if (audioDevice == null) {
            KandyLog.d(TAG, "convertAudioDeviceToKandyAudioDevice:  audioDevice = null");
            return result;
        } else {
            result = new KandyAudioDeviceImpl(audioDevice);
            return result;
        }
    }

    /**
     * Convert AudioDevice list to KandyAudioDevice list.
     * @param audioDevices AudioDevices to convert.
     * @return KandyAudioDevices
     */
    public static ArrayList<IKandyAudioDevice> convertToKandyAudioDevices(ArrayList<AudioDevice> audioDevices) {
        ArrayList<IKandyAudioDevice> kandyAudioDevices = new ArrayList<IKandyAudioDevice>();
        // A null list throws from the for-each loop. Null entries are dropped, so the result can
        // be shorter than the input.
        for (AudioDevice device : audioDevices) {
            IKandyAudioDevice kandyAudioDevice = convertToKandyAudioDevice(device);
            if (kandyAudioDevice != null) {
                kandyAudioDevices.add(kandyAudioDevice);
            }
        }
        return kandyAudioDevices;
    }

}
