/*
 * Tracks which audio outputs (earpiece, speaker, wired headset, Bluetooth headset) can carry call
 * audio, switches among them through the platform AudioManager and reports results to the
 * application's CallApplicationListener. The constructor queues startListeners on the
 * CallServiceThreadDispatcher; that task saves the current audio settings, enters communication
 * mode, seeds the device list with defaults and registers a broadcast receiver and a Bluetooth
 * headset profile proxy. The receiver and the proxy callback keep headsetDevice, bluetoothDevice
 * and availableDevices current through updateAvailableDevices, which posts the new list as a
 * callback, and the receiver then compares getActiveAudioRoute with activeDevice to report route
 * changes. setActiveAudioRoute drives AudioManager by device type string, and stopListeners
 * restores the saved settings and clears all state. The state enum gates route selection and both
 * getters.
 */
package com.ixroto.mobile.impl.services.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Devices are matched by their deviceType string ("Earpiece", "Speaker", "Headphone", "Bluetooth",
 * "Unknown"), never by id, so a new device of an already listed type replaces the old entry
 * instead of being added beside it.
 */
class AudioRouteManager {
    // Receives headset plug, Bluetooth headset connection and SCO audio state events
    private class HeadsetAndBluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A value of 1 means the plugged headset has a microphone; a missing extra
                // defaults to 0 and is treated as no microphone.
                int hasMicrophone = intent.getIntExtra("microphone", 0);
                String deviceType = intent.getStringExtra("name");
                if (deviceType == null) {
                    deviceType = "Headphone"; // plain headset
                }
                int headsetState = intent.getIntExtra("state", 0);
                // 0 for unplugged, 1 for plugged.
                if (headsetState == 1) {
                    // The type is always "Headphone", the friendly name is the plug's reported
                    // name, and the id records whether a microphone is present.
                    headsetDevice = new AudioDevice("Headphone", deviceType,
                            hasMicrophone == 1 ? "WITH_MICROPHONE" : "WITHOUT_MICROPHONE");
                    updateAvailableDevices(headsetDevice, true);
                }
                else {
                    // An unplug while no headset is tracked, such as the sticky broadcast
                    // delivered at registration with nothing plugged in, changes nothing, so no
                    // extra earpiece entry is added.
                    if (headsetDevice!=null) {
                        updateAvailableDevices(headsetDevice, false);
                        headsetDevice = null;
                    }
                }
                LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "HeadPhone : " + deviceType +
                        (headsetState == 1? " PLUGGED":" UNPLUGGED")
                );
            }

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {

                // A missing state extra counts as disconnected, so it takes the branch that
                // removes the tracked Bluetooth device.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_DISCONNECTED);
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth Device CONNECTED");
                    // The device extra may be absent; toAudioDevice then builds a generic
                    // "Bluetooth" entry.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    bluetoothDevice = toAudioDevice(device);
                    updateAvailableDevices(bluetoothDevice, true);
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth Device DISCONNECTED");
                    // Only the single tracked Bluetooth device is removed; which device
                    // disconnected is not checked, so any headset disconnect drops the current
                    // entry.
                    if (bluetoothDevice!=null) {
                        updateAvailableDevices(bluetoothDevice, false);
                        bluetoothDevice = null;
                    }
                }
            }

            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                // A missing state extra defaults to the error state, which tears SCO down below.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth " + "SCO_AUDIO_STATE_CONNECTED");
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth " + "SCO_AUDIO_STATE_DISCONNECTED");
                } else if (state != AudioManager.SCO_AUDIO_STATE_ERROR) {
                    LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth " + "SCO_AUDIO_STATE_CONNECTING");
                    // Returning here skips the route check below while SCO is still connecting, so
                    // no route change is reported until the link settles.
                    return;
                } else {
                    LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Bluetooth " + "SCO_AUDIO_STATE_ERROR");
                    // Stopping SCO and clearing the SCO flag makes getActiveAudioRoute stop
                    // reporting Bluetooth, so the route check below reports the fallback route.
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
            }

            // check for changes in AudioRoute
            AudioDevice d = getActiveAudioRoute();
            // The first event only records the route; a change is reported only when a previous
            // route exists and its type differs, so switching from one Bluetooth headset to
            // another is not reported.
            if (activeDevice !=null &&
                    !d.deviceType.equals(activeDevice.deviceType)) {
                notifyRouteChanged(d, null);
            }
            activeDevice = d;
        }
    }

    // A class for receiving Bluetooth Audio Service connect/disconnect events
    private class BluetoothServiceListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "BluetoothService Connected");
            // Only the first connected headset is taken; any others are ignored until the
            // connection broadcast reports them.
            List<BluetoothDevice> devices = proxy.getConnectedDevices();
            // The null check keeps a late asynchronous callback from touching the list after
            // stopListeners has cleared it.
            if (devices.size() > 0 && availableDevices != null) {
                bluetoothDevice = toAudioDevice(devices.get(0));
                updateAvailableDevices(bluetoothDevice, true);
            }

            if (bluetoothAdapter != null) {
                // The proxy is closed as soon as this snapshot is taken; later connects and
                // disconnects come only from the connection-state broadcast.
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
            }
            else {
                LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "Unable to unregister from Bluetooth events.");
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "BluetoothService Disconnected");
        }
    }

    /**
     * NOT_FUNCTIONAL holds before the start task has run, when AudioManager could not be obtained,
     * and after stopListeners.
     */
    private enum AudioRouterState {
        AUDIO_ROUTER_NOT_FUNCTIONAL,
        AUDIO_ROUTER_FUNCTIONAL
    }

    /**
     * Last route seen by the receiver or by setActiveAudioRoute; the receiver compares against it
     * to decide whether to report a change.
     */
    private AudioDevice activeDevice = null;
    /**
     * Null before start and after stop; updateAvailableDevices replaces it with a new list each
     * time, while addDefaultDevices appends to it in place.
     */
    private ArrayList<AudioDevice> availableDevices;
    private CallServiceThreadDispatcher dispatcher;
    private AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothServiceListener profileListener = null;
    private HeadsetAndBluetoothReceiver deviceReceiver = null;
    /**
     * Currently tracked wired headset and Bluetooth headset, or null when none;
     * getActiveAudioRoute uses them to name the route.
     */
    private AudioDevice headsetDevice;
    private AudioDevice bluetoothDevice;
    private AudioRouterState state = AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL;
    /**
     * Snapshot of the settings this class changes, taken by saveAudioState before entering
     * communication mode and written back by restoreAudioState at stop.
     */
    private int savedMode = AudioManager.MODE_NORMAL;
    private boolean savedMicrophoneMute = false;
    private boolean savedSpeakerphoneOn = true;
    private boolean savedBluetoothScoOn = false;

    /**
     * An SDK below 14 is only logged and setup continues; because startListeners runs as a queued
     * task, calls made before it runs see the non-functional state.
     */
    public AudioRouteManager() { // constructor must establish services
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 14)
        {
            LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "AudiRouter is not available for Android "
                    + Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT);
        }
        LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Instantiating AudiRouter Skeleton.");
        dispatcher = CallServiceThreadDispatcher.getInstance();
        startListeners();
    }

    /**
     * The id is the first cached service UUID, or the hardware address when no UUIDs are cached; a
     * null device gives a generic entry with "Bluetooth" as both name and id. The name comes from
     * getName and is used unchanged.
     */
    private AudioDevice toAudioDevice(BluetoothDevice bd) {
        AudioDevice device;
        String deviceType = "Bluetooth";
        String DeviceFriendlyName;
        if (bd == null) {
            DeviceFriendlyName = "Bluetooth";
            device = new AudioDevice(deviceType, DeviceFriendlyName, DeviceFriendlyName);
        } else {
            // The id is the device's first service UUID, or its address when none are cached.
            ParcelUuid[] uuids = bd.getUuids();
            String DeviceId = (uuids != null && uuids.length > 0)
                    ? uuids[0].getUuid().toString() : bd.getAddress();
            DeviceFriendlyName = bd.getName();
            device = new AudioDevice(deviceType, DeviceFriendlyName, DeviceId);
        }
        return device;
    }

    // notify listener about route change
    private void notifyRouteChanged(final AudioDevice audioDevice,
                                    final MobileError error) {
        LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "ActiveAudioRoute changed to "
                + audioDevice.deviceType);
        // The listener is looked up when the callback runs rather than now; if none is set, the
        // notification is dropped.
        dispatcher.dispatchCallback(new Runnable() {
            public void run() {
                CallApplicationListener callApplicationListener = CallService.getInstance().getCallApplicationInterface();
                if (callApplicationListener != null) {
                    callApplicationListener.audioRouteChanged(audioDevice, error);
                }
            }
        });

    }

    // manage available device
    // bool shows if device has Added or Removed
    private void updateAvailableDevices(AudioDevice audioDevice, boolean bool) {
        boolean processed = false;
        // Iterating a copy-on-write copy lets the loop remove entries while it walks, since the
        // iterator sees a fixed snapshot.
        List<AudioDevice> list = new CopyOnWriteArrayList<AudioDevice>(availableDevices);
        for (AudioDevice audioDeviceOld : list) {
            // An entry of the same type is removed whether the device is being added or removed;
            // when adding, the new device is appended afterwards, so it replaces the old one.
            if (audioDeviceOld.deviceType.equals(audioDevice.deviceType)) {
                // remove previous duplicate; add new anyway
                list.remove(audioDeviceOld);
                processed = true;
            } else {
                // insert headset in place of earpiece
                if (bool) {
                    if (audioDeviceOld.deviceType
                            .equals("Earpiece")
                            && audioDevice.deviceType
                            .equals("Headphone")) {
                        list.remove(audioDeviceOld);
                        processed = true;
                    }
                }
            }
        }
        // Added devices always go to the end of the list, so list order follows arrival order, not
        // priority.
        if (bool) {
            list.add(audioDevice);
            processed = true;
        } else {
            // Only a headset removal brings the earpiece back; removing any other device adds
            // nothing, and without telephony the earpiece is never listed.
            if (audioDevice.deviceType.equals("Headphone") && hasTelephony()) {
                list.add(new AudioDevice("Earpiece",
                        "Earpiece", "Earpiece"));
                processed = true;
            }
        }
        availableDevices = new ArrayList<AudioDevice>(list);
        if (processed) {
            dispatcher.dispatchCallback(new Runnable() {
                public void run() {
                    CallApplicationListener callApplicationListener = CallService.getInstance().getCallApplicationInterface();
                    if (callApplicationListener != null) {
                        // The field is read when the callback runs, so the listener gets the
                        // newest list and a new copy of it, not necessarily the one built in this
                        // call.
                        callApplicationListener.availableAudioRoutesChanged(new ArrayList<AudioDevice>(availableDevices));
                    }
                }
            });
        }
    }

    // Checks for a particular device type in list
    private boolean hasDeviceType(String deviceType) {
        // A null list, as before start or after stop, counts as not having the type.
        if (availableDevices == null || availableDevices.size() == 0) {
            return false;
        }
        for (AudioDevice audioDevice : availableDevices) {
            if (audioDevice.deviceType.equals(deviceType)) {
                return true;
            }
        }
        return false;
    }
    // save the audio settings we change, so they can be restored later
    private void saveAudioState() {
        // Must run before the mode is changed in startListeners, otherwise the communication mode
        // would be saved as the one to restore.
        savedMode = audioManager.getMode();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedBluetoothScoOn = audioManager.isBluetoothScoOn();
    }
    private void restoreAudioState() {
        if (audioManager != null) {
            audioManager.setMode(savedMode);
            audioManager.setMicrophoneMute(savedMicrophoneMute);
            audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
            // SCO settings are restored only while a Bluetooth device is still listed, so SCO is
            // not started with no headset present.
            if (hasDeviceType("Bluetooth")) {
                audioManager.setBluetoothScoOn(savedBluetoothScoOn);
                if (savedBluetoothScoOn) {
                    audioManager.startBluetoothSco();
                } else {
                    audioManager.stopBluetoothSco();
                }
            }
        }
    }

    private void startListeners() {
        // Runs on the dispatcher's task queue; the state check makes a second start a no-op while
        // the manager is already functional.
        dispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                if (state != AudioRouterState.AUDIO_ROUTER_FUNCTIONAL) {
                    audioManager = (AudioManager) Globals.applicationContext.getSystemService(Context.AUDIO_SERVICE);
                    // Without AudioManager the state stays NOT_FUNCTIONAL and no receiver is
                    // registered, so every later call reports the manager as unavailable.
                    if (audioManager == null) {
                        state = AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL;
                        LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "Unable to connect with AudioManager.");
                    } else {
                        saveAudioState();
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Starting Listeners.");
                        availableDevices = new ArrayList<AudioDevice>();
                        addDefaultDevices();
                        profileListener = new BluetoothServiceListener();

                        // get callback on Headset events
                        deviceReceiver = new HeadsetAndBluetoothReceiver();
                        // registerReceiver returns the last sticky headset-plug intent if one
                        // exists, and that intent is also delivered to onReceive, which is how a
                        // headset already plugged in at start gets listed.
                        Intent status = Globals.applicationContext
                                .registerReceiver(
                                        deviceReceiver,
                                        new IntentFilter(
                                                Intent.ACTION_HEADSET_PLUG));
                        if (status == null) {
                            LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "Probable problems listening HeadPhone events.");
                        }
                        // Bluetooth is watched only if SCO can be used off-call and an adapter
                        // exists; the adapter is stored by the assignment inside the condition so
                        // onServiceConnected can close the proxy. The same receiver instance is
                        // registered for all filters, so one unregisterReceiver removes them all.
                        if (audioManager.isBluetoothScoAvailableOffCall()
                                && (bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) != null) {
                            // will fire onServiceConnected async
                            bluetoothAdapter.getProfileProxy(
                                    Globals.applicationContext,
                                    profileListener, BluetoothProfile.HEADSET);
                            // get callback on Bluetooth events
                            Globals.applicationContext.registerReceiver(deviceReceiver,
                                    new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
                            // get callback if SCO is available
                            Globals.applicationContext.registerReceiver(deviceReceiver,
                                    new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
                        } else {
                            LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "Unable to listen Bluetooth connection/disconnection events or SCO off call is not available.");
                        }
                        // The manager becomes functional even when Bluetooth listening could not
                        // be set up; only a missing AudioManager keeps it non-functional.
                        state = AudioRouterState.AUDIO_ROUTER_FUNCTIONAL;

                    }
                }

            }
        });

    }
    // check if we have telephony
    private boolean hasTelephony() {
        return Globals.applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
    // Adds the earpiece (if we have telephony) and the speaker to the available devices
    private void addDefaultDevices() {
        // The earpiece is listed only on devices with telephony; the speaker is always listed. The
        // type checks avoid duplicate entries.
        if (hasTelephony() && !hasDeviceType("Earpiece")) {
            availableDevices.add(new AudioDevice("Earpiece",
                    "Earpiece", "Earpiece"));
        }
        if (!hasDeviceType("Speaker")) {
            availableDevices.add(new AudioDevice("Speaker",
                    "Speaker", "Speaker"));
        }
    }

    void stopListeners() {
        // Also queued on the dispatcher, so it runs after any pending start task rather than
        // racing it.
        dispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                if (state != AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL
                    ) {
                    // Restoring must happen before audioManager and availableDevices are cleared
                    // below, since restoreAudioState uses both.
                    restoreAudioState();
                    LogManager.log(Constants.LogLevel.INFO, "AudioRouteManager", "Stopping Listeners.");
                    state = AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL;
                    profileListener = null;
                    Globals.applicationContext.unregisterReceiver(deviceReceiver);
                    deviceReceiver = null;
                    availableDevices = null;
                    bluetoothDevice = null;
                    headsetDevice = null;
                    audioManager = null;
                    bluetoothAdapter = null;
                }
            }
        });

    }

    // Provides the logic for selecting an audioRoute
    void setActiveAudioRoute(AudioDevice audioRoute) {
        if (state == AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL || audioManager == null) {
            notifyRouteChanged(new AudioDevice("Unknown",
                            "Unknown", "Unknown"),
                    new MobileError(16, "AudioRouteManager is not available!"));
            // without AudioRouteManager nothing related to call or mobile is
            // working
            return;
        }
        if (audioRoute == null) {
            LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "setActiveAudioRoute() called with null!");
            notifyRouteChanged(getActiveAudioRoute(), new MobileError(
                    17,
                    "setActiveAudioRoute() called with null!"));
        } else if (hasDeviceType(audioRoute.deviceType)) {

            // MODE_IN_CALL is set only for Bluetooth; other routes leave the mode as it is, which
            // may still be MODE_IN_CALL from an earlier Bluetooth choice.
            if (audioRoute.deviceType.equals("Bluetooth")) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            // SCO is torn down for non-Bluetooth routes only when a Bluetooth headset is tracked.
            boolean hasBluetoothDevice = (bluetoothDevice != null);

            switch (audioRoute.deviceType) {

                case "Speaker":
                    if (hasBluetoothDevice) {
                        audioManager.stopBluetoothSco();
                        audioManager.setBluetoothScoOn(false);
                    }
                    audioManager.setSpeakerphoneOn(true);
                    break;
                // Headphone and Earpiece apply the same settings; which one is reached depends on
                // whether a wired headset is plugged in, and the read-back below reports which one
                // resulted.
                case "Headphone":
                    if (hasBluetoothDevice) {
                        audioManager.stopBluetoothSco();
                        audioManager.setBluetoothScoOn(false);
                    }
                    audioManager.setSpeakerphoneOn(false);
                    break;
                case "Bluetooth":
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setBluetoothScoOn(true);
                    // SCO connects asynchronously, so the result is reported later by the
                    // receiver's SCO state event and its route check.
                    audioManager.startBluetoothSco(); // may not be connected
                    // yet
                    break;
                case "Earpiece":
                    if (hasBluetoothDevice) {
                        audioManager.stopBluetoothSco();
                        audioManager.setBluetoothScoOn(false);
                    }
                    audioManager.setSpeakerphoneOn(false);
                    break;
                default:
                    // Reached only for a listed device whose type is none of the four handled
                    // above; the route is left unchanged and an error is reported.
                    LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "setActiveAudioRoute() called with unknown device!");
                    notifyRouteChanged(getActiveAudioRoute(), new MobileError(
                            17,
                            "setActiveAudioRoute() called with unknown device!"));
                    return;
            }

                // Bluetooth handled in BT callback
                if (!audioRoute.deviceType.equals("Bluetooth")) {
                    activeDevice = getActiveAudioRoute();
                    MobileError error = null;
                    if (!activeDevice.deviceType.equals(audioRoute.deviceType))
                        error = new MobileError(
                                17,
                                "setActiveAudioRoute() could not change route to " + audioRoute.deviceType);
                    notifyRouteChanged(activeDevice, error);
                }
        } else {
            LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "setActiveAudioRoute() called with unavailable device!");
            notifyRouteChanged(getActiveAudioRoute(), new MobileError(
                    17,
                    "setActiveAudioRoute() called with unavailable device!"));
        }

    }

    /**
     * Priority is speaker, then Bluetooth when a headset is tracked and SCO is on, then wired
     * headset, then earpiece with telephony, else "Unknown"; returns null when the manager is not
     * functional.
     */
    AudioDevice getActiveAudioRoute() {
        AudioDevice audioDevice = null;
        if (state != AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL) {
            if (audioManager.isSpeakerphoneOn()) {
                audioDevice = new AudioDevice("Speaker",
                        "Speaker", "Speaker");
            } else if ((bluetoothDevice != null)
                    && audioManager.isBluetoothScoOn()) {
                // Returns a new AudioDevice built from the tracked device instead of the tracked
                // instance itself.
                audioDevice = new AudioDevice(bluetoothDevice);
            } else if (headsetDevice != null) {
                audioDevice = new AudioDevice(headsetDevice);
            } else { // must be ear
                if (hasTelephony()) {
                    audioDevice = new AudioDevice("Earpiece",
                            "Earpiece", "Earpiece");
                }
            }
            // Only reached without telephony when no speaker, Bluetooth or headset route applies.
            if (audioDevice == null) {
                audioDevice = new AudioDevice("Unknown", "Unknown", "Unknown");
            }

        } else {
            LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "AudioRouteManager state is " + state.toString());
        }
        return audioDevice;
    }

    /**
     * Returns null when not functional; otherwise a new list that callers can change without
     * affecting the tracked devices.
     */
    ArrayList<AudioDevice> getAvailableAudioRoutes() {
        ArrayList<AudioDevice> result = null;
        if (state == AudioRouterState.AUDIO_ROUTER_NOT_FUNCTIONAL) {
            LogManager.log(Constants.LogLevel.ERROR, "AudioRouteManager", "AudioRouteManager state is " + state.toString());
            return result;
        }
        else if (availableDevices != null) {
            result = new ArrayList<AudioDevice>(availableDevices);
        }
        else { // no device list yet: fall back to the earpiece
            // With no device list the earpiece is offered as the fallback route, without checking
            // for telephony.
            result = new ArrayList<AudioDevice>();
            result.add(new AudioDevice("Earpiece", "Earpiece", "Earpiece"));
        }
        return result;
    }

}
