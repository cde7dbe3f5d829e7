/*
 * Holds the state both call services share: the active call list, a blacklist of call ids, the
 * application listener, and an audio route manager that exists only while calls are in the list.
 * The constructor subscribes the call and application message receivers and takes the shared
 * thread dispatcher that subclasses use for posting. addCall creates the audio route manager on
 * the first addition, and removeCall stops and drops it when the list becomes empty. Between
 * calls, the audio route getters return null and setActiveAudioRoute reports an error. Subclasses
 * supply call creation and the notification-service hooks.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Intent;
import android.content.res.Configuration;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ImmutableList;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.impl.services.call.receivers.ApplicationMessageReceiver;
import com.ixroto.mobile.impl.services.call.receivers.ApplicationMessageReceiverFactory;
import com.ixroto.mobile.impl.services.call.receivers.CallMessageReceiver;
import com.ixroto.mobile.impl.services.call.receivers.CallMessageReceiverFactory;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CallServiceBase implements CallServiceInterface {
    private static final String TAG = "CallServiceBase";
    /**
     * Subscribed in the constructor under the name spidr_call.
     */
    protected CallMessageReceiver callMessageReceiver;
    protected ApplicationMessageReceiver appMessageReceiver;
    protected CallServiceThreadDispatcher threadDispatcher = null;
    /**
     * Null whenever no call is in the list; addCall creates it and removeCall discards it.
     */
    private AudioRouteManager audioRouteManager = null;
    private CallApplicationListener callApplicationInterface = null;
    /**
     * List of Active calls
     */
    private List<Call> activeCallList = new ArrayList<Call>();

    /**
     * Holds call ids. addBlacklist keeps them free of duplicates, and removeFromBlacklist takes
     * them out.
     */
    private List<String> blackListCalls = new ArrayList<String>();

    /**
     * Every construction, including one after reset, creates and subscribes a new pair of
     * receivers.
     */
    public CallServiceBase() {
        callMessageReceiver = CallMessageReceiverFactory.createCallMessageReceiver("spidr_call");
        callMessageReceiver.subscribe();

        appMessageReceiver = ApplicationMessageReceiverFactory.createApplicationMessageReceiver("application");
        appMessageReceiver.subscribe();

        threadDispatcher = CallServiceThreadDispatcher.getInstance();
    }

    public void addBlacklist(String callID) {
        if (!isBlackListed(callID)) {
            blackListCalls.add(callID);
        }
    }

    /**
     * Adds call to the the active call list if it is not already in the list.
     *
     * @param call
     * @return true on successful addition to the list otherwise false.
     */
    public boolean addCall(Call call) {

        boolean ret = false;

        // contains relies on Call.equals, so a duplicate is judged by that equality and not by
        // call id.
        if (activeCallList.contains(call)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call already added to the list");
        } else {

            if (audioRouteManager == null) {
                // Initialize the audio route manager when the first call is added
                audioRouteManager = new AudioRouteManager();
            }

            activeCallList.add(call);
            ret = true;
        }
        return ret;
    }

    @Override
    public abstract OutgoingCallInterface createOutgoingCall(String terminatorAddress,
                                                             CallApplicationListener callApplication) throws MobileException;

    @Override
    public abstract OutgoingCallInterface createOutgoingCall(String originatorAddress, String terminatorAddress,
                                                             CallApplicationListener callApplication) throws MobileException;

    /**
     * Returns the device if active AudioRoute for the call.
     *
     * @return Active AudioRoute
     */
    @Override
    public AudioDevice getActiveAudioRoute() {
        if (audioRouteManager != null)
            return audioRouteManager.getActiveAudioRoute();
        else
            return null;
    }

    /**
     * @return a shallow copy of the active calls as a immutable list
     */
    public ImmutableList getActiveCalls() {
        return new ImmutableList(activeCallList);
    }

    /**
     * Returns the list of Available Audio Routes for the call.
     */
    @Override
    public ArrayList<AudioDevice> getAvailableAudioRoutes() {
        if (audioRouteManager != null)
            return audioRouteManager.getAvailableAudioRoutes();
        else
            return null;
    }

    public Call getCall(String callId) {

        // Scans the list in order and returns the first call whose non-null id equals callId. A
        // null callId never matches, and when nothing matches the result is null.
        Iterator<Call> iterator = activeCallList.iterator();
        Call tempAppCall = null;
        Call appCall = null;
        while (iterator.hasNext()) {
            tempAppCall = iterator.next();
            // Verify call id
            if (tempAppCall.getCallId() != null && tempAppCall.getCallId().equals(callId)) {
                // Return the call
                appCall = tempAppCall;
                break;
            }

        }
        return appCall;
    }

    public CallApplicationListener getCallApplicationInterface() {
        return callApplicationInterface;
    }

    public boolean isBlackListed(String callID) {
        return blackListCalls.contains(callID);
    }

    abstract public void notificationAndroidServiceBinded();

    protected boolean removeCall(Call call) {
        boolean isRemoved = false;

        if (activeCallList.remove(call)) {
            isRemoved = true;
            // Audio listeners are stopped only when the last call leaves the list; the next
            // addCall builds a new manager.
            if (activeCallList.isEmpty() && (audioRouteManager != null)) {
                audioRouteManager.stopListeners();
                audioRouteManager = null;
            }
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call removed from the call list : " + call.getCallId());
        } else {
            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "Can not remove call from the call list as there is no call related : " + call.getCallId());
        }
        return isRemoved;
    }

    public void removeFromBlacklist(String callID) {
        blackListCalls.remove(callID);
    }

    @Override
    public void rotateCameraOrientationToPosition(final ScreenOrientation orientation) {
        CallServiceThreadDispatcher.getInstance().dispatchTask(new Runnable() {

            @Override
            public void run() {
                // Converts the orientation ordinal to degrees in steps of 90. On a device whose
                // default orientation is portrait, the value is then remapped: ordinal 1 gives 90,
                // then (270 - 90) % 360 = 180; ordinal 0 gives 270; ordinal 3 gives 0.
                int degree = orientation.ordinal() * 90;
                int deviceOrientation = Utils.getDeviceDefaultOrientation();

                if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    degree = (270 - degree) % 360;
                }
                Intent rotateIntent = new Intent();
                // The angle travels in the DEGREE extra of an application-wide broadcast with this
                // action.
                rotateIntent.setAction("org.webrtc.ROTATE_RECEIVER");
                rotateIntent.putExtra("DEGREE", degree);
                Globals.applicationContext.sendBroadcast(rotateIntent);
            }
        });
    }

    @Override
    public void setActiveAudioRoute(AudioDevice audioDevice) {
        if (audioRouteManager != null) {
            audioRouteManager.setActiveAudioRoute(audioDevice);
        } else {
            // When there is no manager because no call is active, the listener is told at once, on
            // the caller's thread, about a placeholder device with error code 16. This path
            // requires setCallApplication to have run first.
            callApplicationInterface.audioRouteChanged(new AudioDevice("Unknown", "Unknown", "Unknown"),
                    new MobileError(16, "AudioRouteManager is not available!"));
        }
    }

    @Override
    public void setCallApplication(CallApplicationListener callApplicationListener) throws MobileException {

        // Null is rejected, so a listener that has been set can only be replaced through this
        // method, never cleared.
        if (callApplicationListener == null) {
            throw new MobileException(Constants.ErrorCodes.NULL_POINTER_FAILURE,
                    "Call Application Listener can not be null");
        } else {
            this.callApplicationInterface = callApplicationListener;
            LogManager.log(Constants.LogLevel.TRACE, TAG, "setCallApplicationInterface done");
        }
    }

    abstract public void unregisterFailed();

    abstract public void unregisterSucceeded();
}
