/*
 * Keeps a single current call for the app and bridges the mobile call service with the Kandy call
 * objects around it. Outgoing calls start as passive push-call wrappers; the async create methods
 * then ask the call service to create a real call, and CallCreationHandler swaps that call into
 * the current wrapper and establishes it. Incoming calls arrive either from push (passive or
 * active) or from the call service, and are matched to the current wrapper by normalized callee
 * name. Service callbacks are forwarded to the current KandyCallImpl. Ending events run
 * handleCallTermination, which stops GSM tracking, fills in timing, sends reports and clears
 * currentCall. Audio route events are relayed to registered audio listeners.
 */
package com.ixroto.kandy.call.spidr.service.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.analytics.CallAnalyticsReport;
import com.ixroto.kandy.analytics.DurationFormatter;
import com.ixroto.kandy.analytics.ReportFactory;
import com.ixroto.kandy.analytics.UuidUtils;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.push.ChatEventHandler;
import com.ixroto.kandy.call.push.PushCall;
import com.ixroto.kandy.api.services.audio.IKandyAudioService;
import com.ixroto.kandy.internal.services.audio.impl.AudioDeviceUtils;
import com.ixroto.kandy.call.impl.CallStateMapper;
import com.ixroto.kandy.call.impl.KandyCallImpl;
import com.ixroto.kandy.calls.base.BaseCallNotifier;
import com.ixroto.kandy.calls.internal.GsmCallStateListener;
import com.ixroto.kandy.calls.internal.SdpListener;
import com.ixroto.kandy.calls.service.CallType;
import com.ixroto.kandy.core.services.calls.stats.CallStatsUtils;
import com.ixroto.kandy.call.stats.CallWrapper;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.services.call.AudioDevice;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three roles at once: it is the audio service that apps call, it is its own audio
 * notification listener (its onAudioRouteChanged and onAvailableAudioRoutesChanged relay to
 * audioListeners), and it is the CallApplicationListener that the call service reports to. The
 * currentCall field it reads and writes is inherited, and almost every callback below starts by
 * checking it for null because any ending path can clear it.
 */
public class CallManager extends BaseCallNotifier implements KandyAudioServiceNotificationListener,
        IKandyAudioService, CallApplicationListener {

    //----------------------------------------------------------------------------
    // Private constants
    //----------------------------------------------------------------------------

    private static final String TAG = CallManager.class.getSimpleName();

    //----------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------

    private static CallManager instance = null;
    /**
     * Null until the first registerNotificationListener call, so every dispatch and unregister
     * path checks it for null first. Being a copy-on-write set, duplicates are stored once and a
     * listener can unregister itself during a callback without breaking the loop.
     */
    protected Set<KandyAudioServiceNotificationListener> audioListeners;
    /**
     * Assigned once in init; if the service lookup there throws, it stays null for the life of the
     * singleton.
     */
    private CallServiceInterface callService;
    /**
     * Started for each new current call (passive outgoing, passive incoming and service incoming)
     * and stopped in handleCallTermination and establishCallFailed.
     */
    private GsmCallStateListener gsmListener = null;

    //----------------------------------------------------------------------------
    // Private constructor
    //----------------------------------------------------------------------------

    /**
     * Private constructor. In order to get instance
     * application must call getInstance() method
     */
    private CallManager() {
        // init runs before the GSM listener is built, so the call service is bound to this manager
        // even when the listener creation is deferred to the main thread.
        KandyLog.d(TAG, "initialize " + TAG);

        // Init fields
        init();
        // The GSM listener is built on the main looper. On the main thread it is built at once;
        // otherwise gsmListener stays null until the posted runnable has run. Every
        // gsmListener use in this class relies on it having been built.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            KandyLog.d(TAG, "create GSMCallPhoneStateListener object");
            gsmListener = new GsmCallStateListener(Kandy.getApplicationContext(), this);
            return;
        }
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                KandyLog.d(TAG, "run:  create GSMCallPhoneStateListener object");
                gsmListener = new GsmCallStateListener(Kandy.getApplicationContext(), CallManager.this);
            }
        });
    }

    //----------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------

    /**
     * request to create outgoing call
     * <p/>
     * After call is created successfully method {@link com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface#callCreated(com.ixroto.mobile.api.services.call.OutgoingCallInterface)}
     * will be called, otherwise method {@link com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface#callCreationFailed(com.ixroto.mobile.api.utilities.MobileError)}
     * will be called
     *
     * @param cer                   caller, may be null
     * @param calle
     * @param outgoingVoipCallOption
     * @param onc
     */
    private void createOutgoingCall(KandyRecord cer, KandyRecord calle, KandyOutgingVoipCallOptions outgoingVoipCallOption, OutgoingCallCreateInterface onc) {
        // Only null callee and null uri are rejected here, each with a 400 error sent to onc
        // before any service call; an empty uri string goes through. The result always arrives
        // through onc, never as a return value.
        KandyLog.d(TAG, "createOutgoingCall: caller: " + cer + " callee: " + calle + " outgoingCallOptions: " + outgoingVoipCallOption);

        // Check callee argument
        if (calle == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee");
            onc.callCreationFailed(new MobileError(400, "callee can not be null"));
            return;
        }

        // A callee record with a null uri is rejected with its own 400 message, so the caller can
        // tell the two failures apart.
        if (calle.getUri() == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee uri");
            onc.callCreationFailed(new MobileError(400, "callee Uri can not be null"));
            return;
        }

        String callee = calle.getUri();
        // With a caller record the service gets the caller's uri as well; without one the shorter
        // overload lets the service choose the calling identity. This manager is passed as the
        // call listener in both cases.
        if (cer != null) {
            callService.createOutgoingCall(cer.getUri(), callee, this, onc);
        } else {
            callService.createOutgoingCall(callee, this, onc);
        }
    }

    /**
     * Send wake up message to the other party
     *
     * @param callee
     * @param callId
     */
    private void sendWakeupMessage(KandyRecord callee, String callId) {
        // The outcome is only logged; a failed wake-up message does not stop or change the call
        // that asked for it.
        ChatEventHandler.getInstance().sendWakeupEvent(callee, callId, new KandyResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: failed to send wake up message " + err);
            }

            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, "onRequestSucceded:  sending wake up message suceeded");
            }
        });
    }

    /**
     * Creates passive call and starts listening to GSM call state for it
     *
     * @param caller
     * @param callee
     * @return the created call, or null when the callee is invalid
     */
    private CallWrapper createPassiveOutgoingCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions outgoingCallOptions) {
        // Builds the placeholder call that stands for an outgoing call before any real service
        // call exists. The returned wrapper is the same object stored in currentCall, so later
        // service callbacks and the async CallCreationHandler act on it.
        KandyLog.d(TAG, "createPassiveOutgoingCall: caller: " + caller + " callee: " + callee + " outgoingCallOptions: " + outgoingCallOptions);
        CallWrapper callWrapper = null;

        // Check callee argument
        if (callee == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee");
        } else if (callee.getUri() == null) {
            KandyLog.e(TAG, "createVoipCall:  invalid callee uri");
        } else {
            // Save passive call
            PushCall pushCall = new PushCall(caller, callee, outgoingCallOptions);
            // currentCall is overwritten without checking for an existing call, so creating a
            // passive call replaces whatever wrapper was current.
            currentCall = new CallWrapper(pushCall);

            // Set Label
            String label = UuidUtils.generate().toString();
            // The label is a fresh random UUID string, so two passive calls to the same callee
            // never share a label.
            currentCall.setLabel(label);

            // Check do we need to send wakeup message before the call
            if (AnalyticsManager.getInstance().isWakeupDestinationBeforeCallEnabled()) {
                // The wake-up event reuses the label as its call id, which ties the event to this
                // call.
                sendWakeupMessage(callee, label);
            }

            // Start listener to mobile call state listener
            gsmListener.startListening(currentCall);

            // Returns the wrapper only after GSM listening has started, so callers never receive a
            // call that is not being tracked.
            callWrapper = currentCall;
        }

        return callWrapper;
    }

    //----------------------------------------------------------------------------
    // Public static methods
    //----------------------------------------------------------------------------

    public static boolean isSameCallee(KandyRecord activeCallee, KandyRecord incomingCallee) {
        // Compares the two records by their adjusted user names, not by uri or object identity.
        // For example, two records whose user names adjust to the same string count as the same
        // callee even if built from differently formatted addresses. If either record is null the
        // answer is false, which the callers treat as a different callee.
        boolean isSameCallee = false;
        if (activeCallee != null && incomingCallee != null) {
            String adjustedActiveCallee = CallStatsUtils.adjustUserName(activeCallee.getUserName());
            String adjustedIncomingCallee = CallStatsUtils.adjustUserName(incomingCallee.getUserName());
            isSameCallee = adjustedActiveCallee.equals(adjustedIncomingCallee);
        } else {
            KandyLog.d(TAG, "isSameCallee: one of the callee is null " +
                    " activeCallee = " + activeCallee + " incomingCallee = " + incomingCallee);
        }

        return isSameCallee;
    }

    /**
     * Get the single instance of CallManager, creating it on first use
     *
     * @return instance of CallManager
     */
    public static synchronized CallManager getInstance() {
        // Synchronized, so concurrent first callers build exactly one instance; the constructor,
        // and with it the call service binding, runs on whichever thread gets here first.
        if (instance == null) {
            instance = new CallManager();
        }

        return instance;
    }

    //----------------------------------------------------------------------------
    // Initialization
    //----------------------------------------------------------------------------

    private void init() {
        // Looks up the call service from the service provider and registers this manager as its
        // call application, which is how the CallApplicationListener callbacks below reach this
        // object.
        KandyLog.d(TAG, "init: ");

        // Init call service
        try {
            ServiceProvider serviceProvider = ServiceProvider.getInstance(Kandy.getApplicationContext());
            callService = serviceProvider.getCallService();
            // Registration must follow the lookup in the same try block; if the lookup throws, the
            // service is never told about this manager.
            callService.setCallApplication(this);
        } catch (MobileException exc) {
            KandyLog.e(TAG, "SPiDRCallService:  " + exc.getLocalizedMessage(), exc);
        }
    }

    /**
     * Requires currentCall to be set. Prefers the analytics session id already reported for the
     * callee, so the call joins that session; when none is found (null or empty) the label falls
     * back to the call id.
     */
    private void setCallSessionId() {
        String sessionId = AnalyticsReporter.getInstance().getReportedSessionId(currentCall.getCallee());
        if (!TextUtils.isEmpty(sessionId)) {
            KandyLog.d(TAG, "setCallSessionId:  Yes: " + sessionId);
            currentCall.setLabel(sessionId);
        } else {
            KandyLog.d(TAG, "setCallSessionId:  No");
            currentCall.setLabel(currentCall.getCallId());
        }
    }

    // ======================================================
    // IKandyAudioService
    // ======================================================

    @Override
    public IKandyAudioDevice getActiveAudioDevice() {
        // Asks the call service for the active route on each call; a null route is passed back as
        // null instead of being converted.
        AudioDevice audioDevice = callService.getActiveAudioRoute();
        IKandyAudioDevice kandyAudioDevice;

        if (audioDevice == null) {
            KandyLog.d(TAG, "getActiveAudioDevice:  audioDevice = null");
            kandyAudioDevice = null;
        } else {
            kandyAudioDevice = AudioDeviceUtils.convertToKandyAudioDevice(audioDevice);
            KandyLog.d(TAG, "getActiveAudioDevice:  kandyAudioDevice = " + kandyAudioDevice);
        }

        return kandyAudioDevice;
    }

    // ======================================================
    // IKandyCallService
    // ======================================================

    @Override
    public IKandyOutgoingCall createSIPTrunkCall(KandyRecord caller, KandyRecord callee) {
        // Synchronous variant: normalizes the callee uri and uses it with no prefix, unlike
        // createSipTrunkCallAsync, which prepends 72. Returns null when the callee or its uri is
        // missing or the normalized number cannot form a record.
        KandyLog.d(TAG, "createSIPTrunkCall: caller: " + caller + " callee: " + callee);
        CallWrapper callWrapper = null;

        // Check callee argument
        if (callee == null) {
            KandyLog.e(TAG, "createSIPTrunkCall:  invalid callee");
        } else {
            // Check number in callee uri
            String uri = callee.getUri();
            // Covers both a null and an empty uri, since TextUtils.isEmpty returns true for
            // either.
            if (TextUtils.isEmpty(uri)) {
                KandyLog.e(TAG, "createSIPTrunkCall:  invalid number");
            } else {
                // Normalize call number
                String normalizedNumber = KandyRecord.normalize(uri);

                // create new callee from the normalized number
                KandyRecord sipTrunkCallee = null;
                // If the normalized number is rejected by KandyRecord, the method returns the
                // still-null wrapper without creating a passive call.
                try {
                    //Create call number
                    sipTrunkCallee = new KandyRecord(normalizedNumber);
                } catch (KandyIllegalArgumentException exc) {
                    KandyLog.e(TAG, "createSIPTrunkCall:  " + exc.getLocalizedMessage(), exc);
                    return callWrapper;
                }
                // SIP trunk calls are always audio only; the call type is set on the PushCall
                // afterwards, so the cast assumes createPassiveOutgoingCall always wraps a
                // PushCall, which it does.
                callWrapper = createPassiveOutgoingCall(caller, sipTrunkCallee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
                if (callWrapper != null) {
                    ((PushCall) callWrapper.getCall()).setCallType(CallType.SIP_TRUNK);
                }
            }
        }

        return callWrapper;
    }

    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions outgoingVoipCallOptions) {
        // Creates the passive placeholder with the given options and tags it as VOIP; a null or
        // uri-less callee gives a null return and no GSM listening.
        KandyLog.d(TAG, "createVoipCall: caller: " + caller + " callee: " + callee + " outgoingVoipCallOptions: " + outgoingVoipCallOptions);
        CallWrapper callWrapper = createPassiveOutgoingCall(caller, callee, outgoingVoipCallOptions);
        if (callWrapper != null) {
            ((PushCall) callWrapper.getCall()).setCallType(CallType.VOIP);
        }

        return callWrapper;
    }

    @Override
    public IKandyOutgoingCall createPSTNCall(KandyRecord caller, String callee, KandyOutgoingPSTNCallOptions outgingPSTNCallOption) {
        // Synchronous PSTN variant: the number is normalized but gets no prefix here, and the PSTN
        // options are stored on the PushCall instead of being encoded in the number.
        KandyLog.d(TAG, "createOutCall: caller: " + caller + " number: " + callee + " outgingPSTNCallOption: " + outgingPSTNCallOption);

        CallWrapper passiveCall = null;
        // The null test is covered by TextUtils.isEmpty as well; either way an invalid number
        // returns null without touching currentCall.
        if (callee == null || TextUtils.isEmpty(callee)) {
            KandyLog.e(TAG, "createOutCall:  invalid callee");
        } else {
            String number = KandyRecord.normalize(callee);

            // create new callee from the normalized number
            KandyRecord outCallee = null;
            try {
                outCallee = new KandyRecord(number);
            } catch (KandyIllegalArgumentException exc) {
                KandyLog.e(TAG, "createOutCall:  " + exc.getLocalizedMessage(), exc);
                return passiveCall;
            }

            // PSTN calls are always audio only, whatever options the caller passes for the PSTN
            // side.
            passiveCall = createPassiveOutgoingCall(caller, outCallee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
            if (passiveCall != null) {
                PushCall call = (PushCall) passiveCall.getCall();
                call.setCallType(CallType.PSTN);
                call.setPstnOptions(outgingPSTNCallOption);
            }

        }

        return passiveCall;
    }


    // ======================================================
    // IKandyAudioService
    // ======================================================

    @Override
    public void setAudioDevice(KandyAudioDeviceType audioDeviceType) {
        // Failures are reported through onAudioRouteChanged with a null device and an
        // illegal-argument error, so registered listeners, not the caller, learn of them. On
        // success nothing is sent to listeners from this method.
        KandyLog.d(TAG, "setAudioDevice:  audioDeviceType = " + audioDeviceType);

        if (audioDeviceType == null) {
            onAudioRouteChanged(null, new KandyError("KandyAudioDeviceType is null", KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT));
        } else {
            // Get the available audio device matching the requested type
            AudioDevice selectedDevice = AudioDeviceUtils.findAudioDeviceByType(audioDeviceType, callService.getAvailableAudioRoutes());

            // A null match means no currently available route has the requested type, for example
            // asking for a type that is not connected.
            if (selectedDevice != null) {
                KandyLog.d(TAG, "setAudioDevice:  audioDevice = " + selectedDevice);
                callService.setActiveAudioRoute(selectedDevice);
            } else {
                onAudioRouteChanged(null, new KandyError("This device is unavliable", KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT));
            }
        }
    }

    @Override
    public void registerNotificationListener(KandyAudioServiceNotificationListener notificationListener) {

        // Lazy creation of the set; listeners added before any audio event are kept, and a
        // listener added twice is held only once.
        if (audioListeners == null) {
            audioListeners = new CopyOnWriteArraySet<>();
        }

        audioListeners.add(notificationListener);
    }

    //----------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------

    /**
     * Create outgoing SIP trunk call + async response.
     * The number of the callee is prefixed with 72.
     *
     * @param caller
     * @param callee
     * @param onResponseListener
     */
    public void createSipTrunkCallAsync(KandyRecord caller, KandyRecord callee, KandyCallResponseListener onResponseListener) {
        // Validates the callee, builds a new callee record from "72" plus the normalized number,
        // then hands creation to the call service. For example, a uri that normalizes to
        // "15551234567" becomes "7215551234567". Every validation failure calls the listener, when
        // given, with a 400 code and a null call, and returns without touching the service.
        KandyLog.d(TAG, "createSIPTrunkCallAsync: caller: " + caller + " callee: " + callee);

        // Check callee argument
        if (callee == null) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  invalid callee");
            if (onResponseListener != null) {
                onResponseListener.onRequestFailed(null, 400, "createSIPTrunkCall:  invalid callee");
            }
            return;
        }

        // Check number in callee uri
        String uri = callee.getUri();
        // A null or empty uri fails here before normalization is attempted.
        if (TextUtils.isEmpty(uri)) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  invalid number");
            if (onResponseListener != null) {
                onResponseListener.onRequestFailed(null, 400, "createSIPTrunkCall:  invalid number");
            }
            return;
        }

        // add 72 prefix to the normalized number
        String resultingUri = "72" + KandyRecord.normalize(uri);

        // create new callee with SIPTRunk prefix to the phone number
        KandyRecord sipTrunkCallee = null;
        // If the prefixed number cannot form a KandyRecord, the failure is reported with the same
        // message as an empty number.
        try {
            //Create call number
            sipTrunkCallee = new KandyRecord(resultingUri);
        } catch (KandyIllegalArgumentException exc) {
            KandyLog.e(TAG, "createSIPTrunkCallAsync:  " + exc.getLocalizedMessage(), exc);
            if (onResponseListener != null) {
                onResponseListener.onRequestFailed(null, 400, "createSIPTrunkCall:  invalid number");
            }
            return;
        }

        // Create call handler to progress the creation
        CallCreationHandler callCreationHandler = new CallCreationHandler(callee,
                KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO,
                CallType.SIP_TRUNK, onResponseListener);

        // The prefixed record goes to the service while the handler keeps the original callee
        // record, so the call created later is labelled with the number as the user gave it.
        // START_CALL_WITHOUT_VIDEO is used for both the handler and the service request.
        createOutgoingCall(caller, sipTrunkCallee,  KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO, callCreationHandler);
    }

    /**
     * Create outgoing call + async response
     *
     * @param caller
     * @param callee
     * @param listener
     */
    public void createVoipCallAsync(KandyRecord caller, KandyRecord callee, KandyCallResponseListener listener, KandyOutgingVoipCallOptions outgoingVoipCallOptions) {
        // No validation happens here; createOutgoingCall rejects a null callee or uri through the
        // handler's callCreationFailed, which forwards to the listener.
        KandyLog.d(TAG, "createVoipCallAsync: caller: " + caller + " callee: " + callee + " outgoingVoipCallOptions: " + outgoingVoipCallOptions);

        CallCreationHandler callCreationHandler = new CallCreationHandler(callee, outgoingVoipCallOptions, CallType.VOIP, listener);
        createOutgoingCall(caller, callee, outgoingVoipCallOptions, callCreationHandler);
    }

    /**
     * Create outgoing PSTN call + async response
     *
     * @param caller
     * @param callee
     * @param kandyOutgingPSTNCallOption
     * @param listener
     */
    public void createPstnCallAsync(KandyRecord caller, String callee, KandyOutgoingPSTNCallOptions kandyOutgingPSTNCallOption, KandyCallResponseListener listener) {
        // Builds the dialled number as "71", then "73" only for BLOCKED options, then the
        // normalized number. For example, with BLOCKED and a number that normalizes to
        // "15551234567" the uri is "717315551234567"; with any other option it is "7115551234567".
        KandyLog.d(TAG, "createOutCallAsync: caller: " + caller + " number: " + callee + " outgingPSTNCallOption: " + kandyOutgingPSTNCallOption);

        if (callee == null || TextUtils.isEmpty(callee)) {
            KandyLog.e(TAG, "createOutCallAsync:  invalid callee");
            if (listener != null) {
                listener.onRequestFailed(null, 400, "createSIPTrunkCall:  invalid callee");
            }
            return;
        }

        String normalizedUri = KandyRecord.normalize(callee);

        // add 71 prefix to the callee, and 73 after it for a blocked caller id
        String resultingUri = "71";

        // The comparison is by identity against the enum constant, so a null option simply skips
        // the 73 part.
        if (kandyOutgingPSTNCallOption == KandyOutgoingPSTNCallOptions.BLOCKED) {
            resultingUri += "73";
        }
        resultingUri += normalizedUri;

        KandyRecord outCallee = null;
        // If the record cannot be built, outCallee stays null and the flow continues;
        // createOutgoingCall then rejects it with the 400 "callee can not be null" error through
        // the handler.
        try {
            outCallee = new KandyRecord(resultingUri);
        } catch (KandyIllegalArgumentException exc) {
            KandyLog.e(TAG, "createOutCallAsync:  " + exc.getLocalizedMessage(), exc);
        }

        // Create call handler to progress the creation
        CallCreationHandler callCreationHandler = new CallCreationHandler(outCallee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL, CallType.PSTN, listener);
        // Unlike the SIP trunk path, the handler here receives the prefixed record, so the call
        // object carries the dialled 71-prefixed number.
        createOutgoingCall(caller, outCallee, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL, callCreationHandler);
    }

    /**
     * Rotate the camera to the given orientation
     *
     * @param kandyVideoCallImageOrientation
     */
    @Override
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation kandyVideoCallImageOrientation) {
        // A null orientation is only logged; nothing is changed on the service or in the
        // configuration.
        KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + kandyVideoCallImageOrientation);

        // Check orientation argument
        if (kandyVideoCallImageOrientation == null) {
            KandyLog.e(TAG, "rotateCameraOrientationToPosition:  invalied parameter orientation: " + kandyVideoCallImageOrientation);
        } else {
            ScreenOrientation screenOrientation;
            // Maps the Kandy orientation to the service's screen orientation: PORTRAIT to
            // PORTRAIT, LANDSCAPE_LEFT to LANDSCAPE, LANDSCAPE_RIGHT to REVERSE_LANDSCAPE,
            // PORTRAIT_UPSIDEDOWN to REVERSE_PORTRAIT; any other value falls back to PORTRAIT.
            switch (kandyVideoCallImageOrientation) {
                case PORTRAIT:
                    screenOrientation = ScreenOrientation.PORTRAIT;
                    break;
                case LANDSCAPE_LEFT:
                    screenOrientation = ScreenOrientation.LANDSCAPE;
                    break;
                case LANDSCAPE_RIGHT:
                    screenOrientation = ScreenOrientation.REVERSE_LANDSCAPE;
                    break;
                case PORTRAIT_UPSIDEDOWN:
                    screenOrientation = ScreenOrientation.REVERSE_PORTRAIT;
                    break;
                default:
                    screenOrientation = ScreenOrientation.PORTRAIT;
            }

            KandyLog.d(TAG, "rotateCameraOrientationToPosition:  OrientationMode set to: CAMERA_ORIENTATION_USES_NONE");
            // The orientation mode is switched before the rotation request, so the explicit
            // rotation is applied with CAMERA_ORIENTATION_USES_NONE already in effect for every
            // later call too, since the setting is global.
            Configuration.getInstance().setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_NONE);

            KandyLog.d(TAG, "rotateCameraOrientationToPosition:  set to: " + screenOrientation);
            callService.rotateCameraOrientationToPosition(screenOrientation);
        }
    }

    public void onCallAnsweredByOtherDevice(KandyAnsweredByAnotherDeviceCallMessage event) {
        // Ends the current call locally when another device of the same user picked it up, but
        // only while it is still ringing; calls in any other state, or no current call at all, are
        // left alone.
        KandyLog.d(TAG, "onCallAsweredByOtherDevice: event: " + event);

        //check if we are in ringing state if so terminate the call
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            // The cast assumes the wrapped call is a KandyCallImpl, which holds for both
            // PushCall-based and service-based calls used in this class.
            if (KandyCallState.RINGING.equals(call.getCallState())) {
                KandyLog.d(TAG, "onCallAsweredByOtherDevice: terminating");
                call.setCallState(KandyCallState.TERMINATED);
                call.setTerminationReason(new KandyCallTerminationReason(9904, "Responded from another device"));
                // Listeners hear TERMINATED with reason 9904 before handleCallTermination clears
                // currentCall, so they can still read the call through the manager during the
                // callback.
                onCallStateChanged(KandyCallState.TERMINATED, call);

                // Handle the call finish for call
                handleCallTermination(call);
            } else {
                KandyLog.d(TAG, "onCallAsweredByOtherDevice: " + event.getEventType() + " ignored");
            }
        }
    }

    /**
     * Handle passive incoming call from push; it is ignored when there is already a current call.
     * Otherwise the call is saved with pendingReplace == true and reported as ringing.
     *
     * @param call
     */
    synchronized public void onPassiveIncomingCall(PushCall call) {
        // Synchronized with onActiveIncomingCall, so two pushes arriving together cannot both
        // install a current call. A push for a second call while one is current is only logged.
        if (currentCall != null) {
            KandyLog.d(TAG, "onPassiveIncomingCall:  ignore the call from:" + call.getCallee()
                    + " we are already in call with:" + currentCall.getCallee());
        } else {
            KandyLog.d(TAG, "onPassiveIncomingCall: CallId: " + call.getCallId()
                    + " from:" + call.getCallee());

            currentCall = new CallWrapper(call);
            currentCall.setPendingReplace(true);

            call.setCallState(KandyCallState.RINGING);
            // GSM tracking starts as soon as the push call is ringing, before any service call
            // exists.
            gsmListener.startListening(currentCall);

            // Listeners get the incoming call first and the RINGING state second, in that order.
            super.onIncomingCall(currentCall);
            super.onCallStateChanged(KandyCallState.RINGING, call);
        }
    }

    public void handleCallTermination(KandyCallImpl spidrCall) {
        KandyLog.d(TAG, "handleCallTermination: spidrCall: " + spidrCall.getCallId());

        // Stop listening to GSM call state if exists
        gsmListener.stopListening();

        // GSM listening is stopped before the null check, so it stops even when no current call
        // remains. The rest needs a current call because the analytics report is built from
        // currentCall, not from spidrCall.
        if (currentCall == null) {
            KandyLog.e(TAG, "handleCallTermination:  mActiveCall == null ");
        } else {
            //update the call time
            if (spidrCall.getStartTime() != null && spidrCall.getEndTime() == null) {
                // Timing is filled in only for a call that started and has not already been
                // closed, so running this twice for one call does not restamp it. For example,
                // start 10,000 ms and end 70,000 ms gives a duration of 60,000 ms.
                spidrCall.setEndTime(new Date(System.currentTimeMillis()));
                spidrCall.setDuration(spidrCall.getEndTime().getTime() - spidrCall.getStartTime().getTime());
                spidrCall.setDurationString(DurationFormatter.format(spidrCall.getStartTime().getTime()));
                spidrCall.createActivityRecord();
            }

            // Send report
            if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
                // The report is built from the current wrapper with CALL_TERMINATED and then
                // carries the statistics of the call being ended; the send is asynchronous and its
                // result is only logged.
                CallAnalyticsReport report = ReportFactory.createFromCall(currentCall, CallAnalyticsReport.ClientAction.CALL_TERMINATED);
                report.setCallStatistics(spidrCall.getStatistics());
                AnalyticsReporter.getInstance().sendAnalyticsReport(report, new KandyResponseListener() {
                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(TAG, "handleCallTermination:sendAnalyticsReport:onRequestFailed: error: " + err + " responseCode: " + responseCode);
                    }

                    @Override
                    public void onRequestSucceded() {
                        KandyLog.d(TAG, "handleCallTermination:sendAnalyticsReport:onRequestSucceded:");
                    }
                });
            }

            // Send quality call report
            if (AnalyticsManager.getInstance().isQualityCallReportEnabled()) {
                // A quality report is sent only for calls with a positive duration, so calls that
                // never reached IN_CALL, and so never got a start time here, do not produce one.
                if (spidrCall.getDuration() > 0) {
                    sendCallReport(spidrCall);
                }
            }

            // Disposal runs last, after both reports have been built from currentCall.
            disposeCall(spidrCall);
        }
    }

    @Override
    public void associateDID(String callId, KandyResponseListener onResponseListener) {
        // Not supported by this manager; every call throws after logging.
        KandyLog.d(TAG, "associateDID");
        throw new UnsupportedOperationException();
    }

    @Override
    public void forwardACK(String callId, String sdp, SdpListener onSDPListener) {
        KandyLog.d(TAG, "forwardACK: callId: " + callId);
        throw new UnsupportedOperationException();
    }

    public void receivePushNotification(boolean useSDP, String data) throws MobileException {
        // isInCall here is true only when a current call exists and it is a pending-replace
        // (passive push) wrapper; the cast assumes getCurrentCall returns a CallWrapper. For
        // example, useSDP true with data and an active push call forwards the data, while the same
        // push during a passive push call is dropped.
        boolean isInCall = (isInCall() && ((CallWrapper) getCurrentCall()).isPendingReplace());

        KandyLog.d(TAG, "receivePushNotification: useSDP: " + useSDP
                + " isInCall:" + isInCall
                + " data: " + data);

        // Check do we need to forward it.
        if (useSDP && data != null && !isInCall) {
            // Forwarding hands the raw push payload to the event service, which is expected to
            // turn it into service callbacks such as incomingCall.
            KandyLog.d(TAG, "receivePushNotification: called receivePushNotification");
            ServiceProvider serviceProvider = ServiceProvider.getInstance(Kandy.getApplicationContext());
            serviceProvider.getEventService().receivePushNotification(data);
        } else {
            KandyLog.w(TAG, "receivePushNotification:  we are in call so igonre event");
        }
    }

    // ======================================================
    // CallApplicationListener
    // ======================================================

    @Override
    public void acceptCallFailed(IncomingCallInterface incomingCallInterface, MobileError mobileErr) {
        // Forwarded to the current call only; the manager's own state is not changed on a failed
        // accept.
        KandyLog.e(TAG, "acceptCallFailed: callInterface: " + incomingCallInterface + " error: " + mobileErr);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.acceptCallFailed(incomingCallInterface, mobileErr);
            }
        } else {
            KandyLog.w(TAG, "acceptCallFailed:  call was disposed");
        }
    }

    @Override
    public void acceptCallSucceed(IncomingCallInterface incomingCallInterface) {
        // The success is passed to the current call's own handler; state changes arrive separately
        // through callStatusChanged.
        KandyLog.d(TAG, "acceptCallSucceed: callInterface: " + incomingCallInterface);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.acceptCallSucceed(incomingCallInterface);
            }
        } else {
            KandyLog.w(TAG, "enclosing_method:  call was disposed");
        }
    }

    @Override
    public void audioRouteChanged(AudioDevice audioDevice, MobileError mobileErr) {
        // The service's device is converted before the error check so listeners get the device
        // alongside any error; a service error becomes a KandyError with the same message and
        // code.
        KandyLog.d(TAG, "audioRouteChanged:  audioDevice: " + audioDevice + " mobileErr: " + mobileErr);

        IKandyAudioDevice kandyAudioDevice = AudioDeviceUtils.convertToKandyAudioDevice(audioDevice);

        if (mobileErr != null) {
            KandyLog.d(TAG, "audioRouteChanged:  error = " + mobileErr);
            onAudioRouteChanged(kandyAudioDevice, new KandyError(mobileErr.getErrorMessage(), mobileErr.getErrorCode()));
        } else {
            onAudioRouteChanged(kandyAudioDevice, null);
        }
    }

    @Override
    public void availableAudioRoutesChanged(ArrayList<AudioDevice> audioDeviceList) {
        // Converts the whole list once and relays it to every registered listener through this
        // class's own listener method.
        KandyLog.d(TAG, "availableAudioRoutesChanged:  audioDeviceList: " + audioDeviceList);

        ArrayList<IKandyAudioDevice> kandyAudioDeviceList = AudioDeviceUtils.convertToKandyAudioDevices(audioDeviceList);
        onAvailableAudioRoutesChanged(kandyAudioDeviceList);
    }

    @Override
    public List<IKandyAudioDevice> getAvailableAudioDevices() {
        // Queried fresh each time from the call service; nothing is cached here.
        ArrayList<AudioDevice> availableAudioRoutes = callService.getAvailableAudioRoutes();

        KandyLog.d(TAG, "getAvailableAudioDevices:  availableAudioRoutes = " + availableAudioRoutes);
        return AudioDeviceUtils.convertToKandyAudioDevices(availableAudioRoutes);
    }

    @Override
    public void unregisterNotificationListener(KandyAudioServiceNotificationListener notificationListener) {
        // Before any registration the set does not exist and removal is a no-op.
        if (audioListeners != null) {
            audioListeners.remove(notificationListener);
        }
    }

    /**
     * Handle active incoming call from push; it is ignored when there is already a current call.
     * Otherwise the call is saved with pendingReplace == false and its session id is set.
     *
     * @param call
     */
    synchronized public void onActiveIncomingCall(PushCall call) {
        // An active push is stored without being announced: no onIncomingCall or state change is
        // sent here. Announcement waits for the matching service incomingCall, which finds
        // pendingReplace false and swaps in the real call.
        if (currentCall != null) {
            KandyLog.d(TAG, "onActiveIncomingCall:  ignore the call from:" + call.getCallee()
                    + " we are already in call with:" + currentCall.getCallee());
        } else {
            KandyLog.d(TAG, "onActiveIncomingCall: CallId: " + call.getCallId()
                    + " from:" + call.getCallee());

            // The label comes from the analytics session for the callee if one exists, otherwise
            // the push call's id.
            currentCall = new CallWrapper(call);
            currentCall.setPendingReplace(false);
            setCallSessionId();
        }
    }

    public void disposeCall(KandyCallImpl spidrCall) {
        // Only clears currentCall; the argument is used for logging, so any call passed in clears
        // whatever call is current.
        KandyLog.d(TAG, "disposeCall: callId: " + spidrCall.getCallId());

        currentCall = null;
    }

    @Override
    public void disassociateDID(String callId, KandyResponseListener onResponseListener) {
        KandyLog.d(TAG, "associateDID");
        throw new UnsupportedOperationException();
    }

    public void sendCallReport(final KandyCallImpl spidrCall) {
        // Each report runs on a new thread, so the caller, handleCallTermination, does not wait
        // for the network request.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                KandyLog.d(TAG, "callReport:  on thread: " + Thread.currentThread().getName()
                        + " id: " + Thread.currentThread().getId());

                String role;
                String source;
                String destination;

                // Source and destination follow call direction: for an incoming call the remote
                // party is the source and the logged-in user id the destination; for an outgoing
                // call it is the reverse. The role string says which side this device was.
                if (spidrCall.isIncomingCall()) {
                    role = "callee";
                    source = spidrCall.getCallee().getUri();
                    destination = Kandy.getSession().getKandyUser().getUserId();
                } else {
                    role = "caller";
                    destination = spidrCall.getCallee().getUri();
                    source = Kandy.getSession().getKandyUser().getUserId();
                }

                // Create call statistics
                IKandyCallStatistics callStatistics = spidrCall.getStatistics();
                // Without statistics no quality report is sent at all; only a warning is logged.
                if (callStatistics == null) {
                    KandyLog.w(TAG, "callReport: no quality call statistics");
                } else {
                    // Create JSON object  from call stats
                    JSONObject jsonStats = callStatistics.toJson();
                    JSONObject jsonmsg = new JSONObject();
                    // Each field is put in its own try so a failure on one key still lets the
                    // others be added before sending.
                    try {
                        jsonmsg.put("source", source);
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "callReport:onReportReceived: " + e.getMessage());
                        e.printStackTrace();
                    }

                    try {
                        jsonmsg.put("destination", destination);
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "callReport:onReportReceived: " + e.getMessage());
                        e.printStackTrace();
                    }
                    try {
                        jsonmsg.put("call_statistics", jsonStats);
                    } catch (JSONException e) {
                        KandyLog.d(TAG, "callReport:onReportReceived: " + e.getMessage());
                        e.printStackTrace();
                    }

                    KandyLog.d(TAG, "callReport json: " + jsonmsg.toString());
                    // The call id identifies the report to the analytics reporter; the outcome is
                    // only logged, with thread details.
                    AnalyticsReporter.getInstance().sendQualityAnalytics(spidrCall.getCallId(), role, jsonmsg, new KandyResponseListener() {
                        @Override
                        public void onRequestFailed(int responseCode, String err) {
                            KandyLog.e(TAG, "callReport:sendQualityAnalytics:onRequestFailed:  error: " + err + "errorCode: " + responseCode
                                    + " on thread: " + Thread.currentThread().getName() + " thread id: " + Thread.currentThread().getId());
                        }

                        @Override
                        public void onRequestSucceded() {
                            KandyLog.d(TAG, "callReport:sendQualityAnalytics:onRequestSucceded:  on thread: " + Thread.currentThread().getName()
                                    + " thread id: " + Thread.currentThread().getId());
                        }
                    });
                }


            }
        });

        t.start();
    }

    /**
     * Status changes are applied only when they belong to the current call.
     * While the call is not from the call engine, INITIAL and RINGING changes are ignored.
     *
     * @param call
     * @param callState
     */
    @Override
    public void callStatusChanged(CallInterface call, CallState callState) {
        // Applies a service state change to the current call only after three filters: call
        // direction, normalized callee, and, for engine calls, call id. Passive push calls also
        // skip INITIAL and RINGING because their ringing state was already set from the push.
        KandyLog.d(TAG, "callStatusChanged: call: " + callState.getType());

        // A null here means there is no current call or the wrapper holds no call; either way the
        // event is dropped. The next test then drops events whose direction (incoming versus
        // outgoing) differs from the current call's.
        KandyCallImpl spidrCall = (currentCall != null) ? (KandyCallImpl) currentCall.getCall() : null;

        if (spidrCall == null) {
            KandyLog.w(TAG, "callStatusChanged: call: NULL call object ");
        } else {
            //check if we are on different call
            if ((call instanceof IncomingCall) != currentCall.isIncomingCall()) {
                KandyLog.w(TAG, "callStatusChanged: curently we not supporting more than 1 active call call.getCallId is different the active.getCallId");
            } else {
                //check if we are on different call
                try {
                    // For incoming calls the caller address is compared, for outgoing ones the
                    // callee address, since currentCall's callee is always the remote party.
                    String normalizedCalleeNumber = KandyRecord.normalize((call instanceof IncomingCall) ? call.getCallerAddress() : call.getCalleeAddress());
                    KandyRecord newCallee = new KandyRecord(normalizedCalleeNumber);
                    if (!isSameCallee(currentCall.getCallee(), newCallee)) {
                        KandyLog.w(TAG, "callStatusChanged: curently we not supporting more than 1 active call call.caller" + call.getCallerAddress()
                                + " is different the active.caller: " + currentCall.getCallee().getUri());
                        return;
                    }
                } catch (KandyIllegalArgumentException exc) {
                    // If the address cannot form a record, the mismatch check is skipped and the
                    // event is still applied.
                    KandyLog.e(TAG, "callStatusChanged:  " + exc.getLocalizedMessage(), exc);
                }

                // Filters in order: passive push calls ignore INITIAL and RINGING; engine calls
                // ignore events carrying a different non-null call id; everything else is applied.
                // A null service call id passes the id check.
                if (!currentCall.isFromCallEngine()
                        && (CallState.Type.INITIAL.equals(callState.getType())
                        || CallState.Type.RINGING.equals(callState.getType()))) {
                    KandyLog.w(TAG, "callStatusChanged:  ignore this status change we are in the PASSIVE_PUSH this call will be unswered");
                } else if (currentCall.isFromCallEngine()
                        && (call.getCallId() != null) && !call.getCallId().equals(currentCall.getCallId())) {
                    KandyLog.w(TAG, "callStatusChanged: curently we not supporting more than 1 active call call.getCallId is different the active.getCallId");
                } else {
                    // The mapped state is stored before the analytics report so the report sees
                    // the new state.
                    KandyCallState kandyCallState = CallStateMapper.toKandyCallState(callState.getType());
                    spidrCall.setCallState(kandyCallState);
                    sendAnalyticsReport(currentCall, CallAnalyticsReport.ClientAction.CALL_STATE_CHANGED);

                    //check if we are IN CALL
                    if (CallState.Type.IN_CALL.equals(callState.getType())) {
                        // Only the first IN_CALL sets the start time; later IN_CALL events, such
                        // as after unhold, keep the original start.
                        if (spidrCall.getStartTime() == null) {
                            //set the start time when the call is on
                            spidrCall.setStartTime(new Date(System.currentTimeMillis()));
                        }
                    } else if (CallState.Type.ENDED.equals(callState.getType())) {
                        //the call is ended so set our termination reason
                        KandyCallTerminationReason callTerminationReason = new KandyCallTerminationReason(callState.getStatusCode(), callState.getReason());
                        // The service's status code and reason become the termination reason.
                        // Codes 9901, 9902 and 9903 leave the call current without running
                        // handleCallTermination; every other code ends it here.
                        spidrCall.setTerminationReason(callTerminationReason);
                        KandyLog.d(TAG, "callStatusChanged:  terminationReason: " + callTerminationReason);

                        //status codes 9901-9903 skip the termination handling here
                        switch (spidrCall.getTerminationReason().getStatusCode()) {
                        case 9901:
                        case 9902:
                        case 9903:
                            break;
                        default: {
                            //handle the call termination
                            handleCallTermination(spidrCall);
                        }
                        break;
                        }
                    }

                    // Listeners are told after termination handling, using the local reference, so
                    // they get the call even though currentCall may already be null.
                    super.onCallStateChanged(kandyCallState, spidrCall);
                }
            }
        }
    }

    @Override
    public boolean isInCall() {
        // Relies on getCurrentCall from the base notifier; true whenever some wrapper is current,
        // passive or not.
        return getCurrentCall() != null;
    }


    @Override
    public boolean isInGSMCall() {
        // Not supported by this manager; every call throws after logging.
        KandyLog.d(TAG, "isInGSMCall");
        throw new UnsupportedOperationException();
    }


    // ======================================================
    // CallServiceListener
    // ======================================================

    @Override
    public void endCallFailed(CallInterface callInterface, MobileError mobileErr) {
        // Only the call object hears of the failure; the call stays current.
        KandyLog.e(TAG, "endCallFailed: callInterface: " + callInterface + " error: " + mobileErr);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.endCallFailed(callInterface, mobileErr);
        } else {
            KandyLog.w(TAG, "endCallFailed:  Active call is disposed already");
        }
    }

    @Override
    public void endCallSucceeded(CallInterface callInterface) {
        KandyLog.d(TAG, "endCallSucceeded: callInterface: " + callInterface);

        // A successful end runs the full termination path, including reports and clearing
        // currentCall.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.endCallSucceeded(callInterface);

            // Handle the call finish for call
            handleCallTermination(call);
        } else {
            KandyLog.w(TAG, "endCallFailed:  Active call is disposed already");
        }
    }

    @Override
    public void errorReceived(CallInterface callInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "errorReceived: callInterface: " + callInterface + " error: " + mobileErr);

        // Marks the current call TERMINATED with reason 9951 and notifies listeners. This does not
        // run handleCallTermination, so currentCall is not cleared here.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(KandyCallState.TERMINATED);
                call.setTerminationReason(new KandyCallTerminationReason(9951, "Unknown error"));
                onCallStateChanged(KandyCallState.TERMINATED, call);
            }
        } else {
            KandyLog.w(TAG, "errorReceived:  call already disposed");
        }
    }

    @Override
    public void errorReceived(MobileError mobileErr) {
        KandyLog.e(TAG, "errorReceived: error: " + mobileErr);

        // Same handling as the per-call variant, without a null check on the wrapped call.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.setCallState(KandyCallState.TERMINATED);
            call.setTerminationReason(new KandyCallTerminationReason(9951, "Unknown error"));
            onCallStateChanged(KandyCallState.TERMINATED, call);
        } else {
            KandyLog.w(TAG, "errorReceived:  call was disposed");
        }
    }

    @Override
    public void establishCallFailed(OutgoingCallInterface outgoingCallInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "establishCallFailed: outgoingCallInterface: " + outgoingCallInterface + " error: " + mobileErr);

        // The state reported by the service is stored before the call's own failure handler runs,
        // so that handler sees it.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(outgoingCallInterface.getCallState().getType()));
                call.establishCallFailed(outgoingCallInterface, mobileErr);

                // GSM tracking stops here, but currentCall is not cleared by this method.
                gsmListener.stopListening();
            }
        } else {
            KandyLog.w(TAG, "establishCallFailed:  call was disposed");
        }
    }

    @Override
    public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {
        KandyLog.d(TAG, "establishCallSucceeded: outgoingCallInterface: " + outgoingCallInterface);

        // The service's call id replaces the placeholder id, which is what the call id filter in
        // callStatusChanged later compares against.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                // Call id and state are both set before establishCallSucceeded, so the call's
                // handler sees the final values.
                call.setCallId(outgoingCallInterface.getCallId());
                call.setCallState(CallStateMapper.toKandyCallState(outgoingCallInterface.getCallState().getType()));
                call.establishCallSucceeded(outgoingCallInterface);
            } else {
                KandyLog.w(TAG, "establishCallSucceeded: doing noting since mActiveCall is null");
            }
        } else {
            KandyLog.w(TAG, "establishCallSucceeded:  call was disposed");
        }
    }

    @Override
    public KandyCallSettings getSettings() {
        // Not supported by this manager; every call throws after logging.
        KandyLog.d(TAG, "getSettings");
        throw new UnsupportedOperationException();
    }

    @Override
    public void holdCallFailed(CallInterface callInterface, MobileError mobileErr) {
        // Like most result callbacks below, this copies the service's current state onto the call
        // before forwarding the result, so the call reflects the state after the failed hold.
        KandyLog.e(TAG, "holdCallFailed: callInterface: " + callInterface + " error: " + mobileErr);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
                call.holdCallFailed(callInterface, mobileErr);
            }
        } else {
            KandyLog.w(TAG, "holdCallFailed:  call was disposed");
        }
    }

    @Override
    public void holdCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "holdCallSucceed: callInterface: " + callInterface);

        // The state is synced first, then the call's own success handler runs.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
                call.holdCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "holdCallSucceed:  call was disposed");
        }
    }

    @Override
    public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "ignoreFailed: incomingCallInterface: " + incomingCallInterface + " error: " + mobileErr);

        // Forwarded without a null check on the wrapped call; the call stays current after a
        // failed ignore.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.ignoreFailed(incomingCallInterface, mobileErr);
        } else {
            KandyLog.w(TAG, "ignoreFailed:  call was disposed");
        }
    }

    @Override
    public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {
        KandyLog.d(TAG, "ignoreSucceed: incomingCallInterface: " + incomingCallInterface);

        // A successful ignore ends the call through the normal termination path.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.ignoreSucceed(incomingCallInterface);

            // Handle the call finish
            handleCallTermination(call);
        } else {
            KandyLog.w(TAG, "ignoreSucceed:  call was already disposed");
        }
    }

    /**
     * Handles incoming call from the call service.
     * Without a current call it becomes the current call; with a current call from the same callee
     * it replaces the pending call; a call from another callee is ignored.
     *
     * @param incomingCallInterface
     */
    @Override
    public void incomingCall(IncomingCallInterface incomingCallInterface) {
        // Wraps the service call in a KandyCallImpl, then either makes it current (no call yet),
        // swaps it into a matching push wrapper, or ignores it as a call from another party.
        KandyLog.d(TAG, "incomingCall: incomingCallInterface: CallerAddress: "
                + incomingCallInterface.getCallerAddress() + " CallId: " + incomingCallInterface.getCallId());

        String incomingCaller = incomingCallInterface.getCallerAddress();
        KandyRecord incomingCallee = null;
        try {
            // If the address cannot form a record, incomingCallee stays null; with a current call
            // that makes isSameCallee false, so the call is ignored.
            String caller = KandyRecord.normalize(incomingCaller);
            incomingCallee = new KandyRecord(caller);
        } catch (KandyIllegalArgumentException exc) {
            KandyLog.e(TAG, "incomingCall:  " + exc.getLocalizedMessage(), exc);
        }
        KandyCallImpl call = new KandyCallImpl(incomingCallee, incomingCallInterface);
        // With no current call this is treated as a plain service call: it gets a session label,
        // GSM tracking and an onIncomingCall notice, but no separate RINGING notice from this
        // branch.
        if (currentCall == null) {
            currentCall = new CallWrapper(call);
            setCallSessionId();

            //listen in case the user will receive GSM call
            gsmListener.startListening(currentCall);
            KandyLog.d(TAG, "incomingCall: handle call like a regular SPiDR call since we probably did not recieved Push for it");
            super.onIncomingCall(currentCall);
        } else {
            //check if we are on different call
            if (isSameCallee(currentCall.getCallee(), incomingCallee)) {
                // An active push wrapper is replaced at once and announced, since
                // onActiveIncomingCall did not announce it.
                if (!currentCall.isPendingReplace()) {
                    //Active push call, now the incoming call is processed
                    currentCall.setCall(call);
                    KandyLog.d(TAG, "incomingCall: ACTIVE Call CallId: " + incomingCallInterface.getCallId());

                    //listen in case the user will receive GSM call
                    gsmListener.startListening(currentCall);
                    KandyLog.d(TAG, "incomingCall: handle call like a regular SPiDR call since state is Active");
                    super.onIncomingCall(currentCall);
                } else {
                    // A passive push wrapper is replaced only when the user is already answering;
                    // in any other state the service call is neither stored nor announced.
                    if (KandyCallState.ANSWERING.equals(currentCall.getCallState())) {
                        //passive call being answered, accept the incoming call
                        currentCall.setCall(call);
                        KandyLog.d(TAG, "incomingCall: PASSIVE Call CallId: " + incomingCallInterface.getCallId());

                        // Accepts with the video flag of the newly swapped-in call; on failure the
                        // call is ended through handleCallTermination when the listener gets a
                        // call object.
                        currentCall.accept(currentCall.getCall().isVideoCall(), new KandyCallResponseListener() {
                            @Override
                            public void onRequestFailed(IKandyCall call, int responseCode, String err) {
                                KandyLog.e(TAG, "onRequestFailed: call: " + call + " responseCode: " + responseCode + " error: " + err);
                                if(null != call) {
                                    handleCallTermination((KandyCallImpl) call);
                                }
                            }

                            @Override
                            public void onRequestSucceeded(IKandyCall call) {
                                KandyLog.d(TAG, "onRequestSucceeded: call: " + call);
                            }
                        });
                    }
                }
            } else {
                KandyLog.w(TAG, "incomingCall: IGNORE CALL since current SPiDR call is from other destination");

                //Send report for ignored incoming call
                if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
                    // The ignored call gets its own throwaway wrapper for the IGNOR_CALL report;
                    // currentCall is left unchanged.
                    CallWrapper activeCall = new CallWrapper(call);
                    sendAnalyticsReport(activeCall, CallAnalyticsReport.ClientAction.IGNOR_CALL);
                }
            }
        }
    }

    @Override
    public void joinFailed(CallInterface callInterface, MobileError mobileErr) {
        // Not supported by this manager; throws after logging.
        KandyLog.e(TAG, "joinFailed: callInterface: " + callInterface + " error: " + mobileErr);
        throw new UnsupportedOperationException();
    }

    @Override
    public void joinSucceeded(CallInterface callInterface) {
        // Not supported by this manager; throws after logging.
        KandyLog.d(TAG, "joinSucceeded: callInterface: " + callInterface);
        throw new UnsupportedOperationException();
    }

    @Override
    public void mediaStatusChanged(CallInterface callInterface, MediaState mediaState) {
        // The media state is only logged; the video flags are read back from the call itself.
        KandyLog.d(TAG, "mediaStatusChanged: state: "
                + "localVideo:" + mediaState.localVideo
                + " remoteVideo:" + mediaState.remoteVideo);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {

                // Once a call is video it stays video: the flag becomes true if it already was, or
                // if video flows in either direction, and false only when none of the three hold.
                // For example, an audio call that starts receiving video becomes a video call.
                if (call.isVideoCall() || call.isReceivingVideo() || call.isSendingVideo()){
                    call.setVideoCall(true);
                } else {
                    call.setVideoCall(false);
                }

                super.onVideoStateChanged(call, call.isReceivingVideo(), call.isSendingVideo());
            }
        } else {
            KandyLog.w(TAG, "mediaStatusChanged:  call was disposed");
        }
    }

    @Override
    public void muteCallFailed(CallInterface callInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "muteCallFailed: callInterface: " + callInterface + " error: " + mobileErr);

        // Same pattern as hold: sync the state from the service, then forward the mute failure.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
                call.muteCallFailed(callInterface, mobileErr);
            }
        } else {
            KandyLog.w(TAG, "muteCallFailed:  call was disposed");
        }
    }

    @Override
    public void muteCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "muteCallSucceed: callInterface: " + callInterface);

        // The state is synced before the call's success handler runs.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));

                call.muteCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "muteCallSucceed:  call was disposed");
        }
    }

    /**
     * Update the current call state from the call progress
     *
     * @param callInterface
     */
    @Override
    public void notifyCallProgressChange(CallInterface callInterface) {
        // Only the state is updated; no listener is notified from here.
        KandyLog.d(TAG, "notifyCallProgressChange: callInterface: " + callInterface);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
            }
        } else {
            KandyLog.w(TAG, "notifyCallProgressChange:  call was disposed");
        }
    }

    // ======================================================
    // KandyAudioServiceNotificationListener
    // ======================================================

    @Override
    public void onAudioRouteChanged(IKandyAudioDevice activeAudioDevice, KandyError error) {
        // Relays to each registered listener; with none registered the event is only logged.
        KandyLog.d(TAG, "onAudioRouteChanged:  activeAudioDevice = " + activeAudioDevice
                + " error = " + error
                + " audioListeners = " + audioListeners);

        if (audioListeners != null) {
            for (KandyAudioServiceNotificationListener audioListener : audioListeners) {
                audioListener.onAudioRouteChanged(activeAudioDevice, error);
            }
        }
    }

    @Override
    public void onAvailableAudioRoutesChanged(ArrayList<IKandyAudioDevice> availableAudioDevices) {
        // Relays the already converted list unchanged to each registered listener.
        KandyLog.d(TAG, "onAvailableAudioRoutesChanged:  availableAudioDevices = " + availableAudioDevices
                + " audioListeners = " + audioListeners);

        if (audioListeners != null) {
            for (KandyAudioServiceNotificationListener audioListener : audioListeners) {
                audioListener.onAvailableAudioRoutesChanged(availableAudioDevices);
            }
        }
    }

    /**
     * Missed call; terminates the current call when it is from the same source
     *
     * @param call
     */
    @Override
    public void onMissedCall(KandyMissedCallMessage call) {
        // The base notifier is told first, then the current call is ended only when its callee
        // equals the message source. It is marked missed and terminated with reason 9900 before
        // listeners and termination handling run.
        KandyLog.d(TAG, "onMissedCall: call: " + call);

        super.onMissedCall(call);

        // A missed call message for another source leaves the current call untouched.
        if (currentCall != null && call.getSource().equals(currentCall.getCallee())) {
            KandyCallImpl spidrCall = (KandyCallImpl) currentCall.getCall();
            spidrCall.setCallState(KandyCallState.TERMINATED);
            spidrCall.setTerminationReason(new KandyCallTerminationReason(9900, "Reason not provided"));
            spidrCall.setMissed(true);

            onCallStateChanged(KandyCallState.TERMINATED, spidrCall);
            handleCallTermination(spidrCall);
        }
    }

    @Override
    public void rejectCallFailed(IncomingCallInterface incomingCallInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "rejectCallFailed: incomingCallInterface: " + incomingCallInterface + " error: " + mobileErr);

        // The call stays current after a failed reject.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.rejectCallFailed(incomingCallInterface, mobileErr);
        } else {
            KandyLog.w(TAG, "rejectCallFailed:  call was disposed");
        }
    }

    @Override
    public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {
        KandyLog.d(TAG, "rejectCallSuccedded: incomingCallInterface: " + incomingCallInterface);

        // A successful reject ends the call through the normal termination path.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.rejectCallSuccedded(incomingCallInterface);

            // Handle the call finish
            handleCallTermination(call);
        } else {
            KandyLog.w(TAG, "rejectCallSuccedded:  call was disposed");
        }
    }

    @Override
    public void transferCallFailed(CallInterface callInterface, MobileError mobileErr) {
        // Forwarded without syncing the state and without a null check on the wrapped call.
        KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface + " error: " + mobileErr);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.transferCallFailed(callInterface, mobileErr);
        } else {
            KandyLog.w(TAG, "transferCallFailed:  call was disposed");
        }
    }

    @Override
    public void transferCallSucceed(CallInterface callInterface) {
        KandyLog.e(TAG, "transferCallSucceed: callInterface: " + callInterface);

        // Forwarded only; the call stays current after a transfer.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            call.transferCallSucceed(callInterface);
        } else {
            KandyLog.w(TAG, "transferCallSucceed:  call was disposed");
        }
    }

    @Override
    public void unHoldCallFailed(CallInterface callInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "unHoldCallFailed: callInterface: " + callInterface + " error: " + mobileErr);
        // State is synced from the service before the call's failure handler runs.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
                call.unHoldCallFailed(callInterface, mobileErr);
            }
        } else {
            KandyLog.w(TAG, "unHoldCallFailed:  call was disposed");
        }
    }

    @Override
    public void unHoldCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "unHoldCallSucceed: callInterface: " + callInterface);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));
                call.unHoldCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "unHoldCallSucceed:  call was disposed");
        }
    }

    @Override
    public void unMuteCallFailed(CallInterface callInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "unMuteCallFailed: callInterface: " + callInterface + " error: " + mobileErr);
        // State is synced from the service before forwarding, as for mute.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));

                call.unMuteCallFailed(callInterface, mobileErr);
            }
        } else {
            KandyLog.w(TAG, "unMuteCallFailed:  call was disposed");
        }
    }

    @Override
    public void unMuteCallSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "unMuteCallSucceed: callInterface: " + callInterface);
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));

                call.unMuteCallSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "unMuteCallSucceed:  call was disposed");
        }
    }

    @Override
    public void videoStartFailed(CallInterface callInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "videoStartFailed: callInterface: " + callInterface + " error: " + mobileErr);

        // State is synced from the service before the call's video start handler runs.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));

                call.videoStartFailed(callInterface, mobileErr);
            }
        } else {
            KandyLog.w(TAG, "videoStartFailed:  call was disposed");
        }
    }

    @Override
    public void videoStartSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "videoStartSucceed: callInterface: " + callInterface);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));

                call.videoStartSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "videoStartSucceed:  call was disposed");
        }
    }

    @Override
    public void videoStopFailed(CallInterface callInterface, MobileError mobileErr) {
        KandyLog.e(TAG, "videoStopFailed: callInterface: " + callInterface + " error: " + mobileErr);

        // Same pattern for stopping video: sync the state, then forward.
        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));

                call.videoStopFailed(callInterface, mobileErr);
            }
        } else {
            KandyLog.w(TAG, "videoStopFailed:  call was disposed");
        }
    }

    @Override
    public void videoStopSucceed(CallInterface callInterface) {
        KandyLog.d(TAG, "videoStopSucceed: callInterface: " + callInterface);

        if (currentCall != null) {
            KandyCallImpl call = (KandyCallImpl) currentCall.getCall();
            if (call != null) {
                call.setCallState(CallStateMapper.toKandyCallState(callInterface.getCallState().getType()));

                call.videoStopSucceed(callInterface);
            }
        } else {
            KandyLog.w(TAG, "videoStopSucceed:  call was disposed");
        }
    }

    /**
     * Handles the call service's create result for the async create methods and passes the outcome
     * on to the app's listener. callCreated dereferences currentCall without a null check, so a
     * wrapper must already be current, for example one made by createVoipCall, before the service
     * reports creation.
     */
    public class CallCreationHandler implements KandyCallResponseListener, OutgoingCallCreateInterface {
        /**
         * Each field is fixed at construction: the record and options used for the created call,
         * its type, and the app listener, which may be null.
         */
        private KandyRecord callee;
        private KandyOutgingVoipCallOptions options;
        private CallType callType;
        private KandyCallResponseListener listener;

        public CallCreationHandler(KandyRecord callee, KandyOutgingVoipCallOptions options, CallType callType, KandyCallResponseListener listener) {
            this.callee = callee;
            this.options = options;
            this.callType = callType;
            this.listener = listener;
        }

        @Override
        public void callCreated(OutgoingCallInterface callInteface) {
            // Swaps the new service call into the existing wrapper instead of creating a new
            // wrapper, so anyone holding the wrapper keeps working with it.
            KandyLog.d(TAG, "callCreated: callInteface: CallId:" + callInteface.getCallId());

            // Create SPiDR call and do establish
            KandyCallImpl call = new KandyCallImpl(callee, callInteface, options);
            call.setCallType(callType);

            // Set video views
            call.setLocalVideoView(currentCall.getCall().getLocalVideoView());
            // The video views set on the placeholder call are carried over, so views configured
            // before creation still apply.
            call.setRemoteVideoView(currentCall.getCall().getRemoteVideoView());

            currentCall.setPendingReplace(false);
            currentCall.setCall(call);
            currentCall.establish(listener);
        }

        @Override
        public void callCreationFailed(MobileError err) {
            // Creation failures, including the 400 validation errors from createOutgoingCall,
            // reach the listener with a null call and the service's code and message.
            KandyLog.e(TAG, "callCreationFailed:  " + err.getErrorMessage());

            if (listener != null) {
                listener.onRequestFailed(null, err.getErrorCode(), err.getErrorMessage());
            }
        }

        @Override
        public void onRequestFailed(IKandyCall call, int responseCode, String error) {
            // The call argument is dropped and null is passed on, matching the creation failure
            // path.
            KandyLog.e(TAG, "callCreationFailed:  " + error);
            if (listener != null) {
                listener.onRequestFailed(null, responseCode, error);
            }
        }

        /**
         * A success reported to this handler is not passed on; success reaches the app through the
         * listener given to establish.
         */
        @Override
        public void onRequestSucceeded(IKandyCall call) { }
    }
}
