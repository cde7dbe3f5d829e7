/*
 * Abstract base for one call that wraps a WebRTCCall and reports to a CallApplicationListener.
 * Public actions are handed to CallServiceThreadDispatcher as tasks: hold, unhold, transfer, end
 * and video start/stop become operations queued on this call's OperationExecutor, while mute,
 * unmute and camera switching act on webRTCCall directly. Results go back to the listener through
 * dispatchCallback, and state or media changes go back through dispatchNotification. Once
 * callState reaches ENDED it never changes again, and getMediaState then reports everything off.
 * Entering IN_CALL starts a periodic audit timer, and a failed audit can dispose the call; if
 * endCall runs before setCallId, the end is deferred until the id arrives.
 */
package com.ixroto.mobile.impl.services.call;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NetworkWatcher;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCCallInterface;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCStatisticsHandler;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState.Type;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.HoldLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.OperationExecutor;
import com.ixroto.mobile.impl.services.call.operations.TransferOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.UnholdLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStartLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStopLocalOfferOperation;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.StatsReport;

public abstract class Call implements CallInterface, WebRTCCallInterface {

    private static final String TAG = "Call";

    /**
     * Receives every callback and notification; it is dereferenced directly inside dispatched
     * runnables, so it must be set through setCallApplicationInterface before any action that
     * reports back.
     */
    protected CallApplicationListener callApplicationInterface;
    /**
     * Remote session description text; canReceiveVideo treats null as "no video".
     */
    protected String remoteSDP = null;
    protected WebRTCCall webRTCCall;
    protected long callStartTime = 0;
    protected CallServiceThreadDispatcher threadDispatcher;
    protected OperationExecutor operationExecutor;
    protected VideoView localVideoView;
    protected VideoView remoteVideoView;
    private String callId = null;
    /**
     * Non-null exactly while audits are scheduled; initializeSendingAudit tests it to avoid a
     * second timer, and stopAudit resets it so a later IN_CALL can start a new one.
     */
    private Timer auditTimer = null;
    private boolean isVoiceEnabled;
    private boolean isVideoEnabled;
    private String calleeAddress;
    private String callerAddress;
    private String callerName = "";
    private PropertyChangeSupport propertyChangeSupport;
    /**
     * Changed only on successful mute/unmute; isMute reads this flag, not mediaState.localAudio.
     */
    private boolean muted;
    /**
     * Mutable and updated in place; the same instance is handed to the listener on every change.
     */
    private CallState callState = new CallState();
    /**
     * What the user last asked for, as opposed to what WebRTC reports; mute and unmute update
     * localAudio, and unHoldCall passes localAudio and localVideo to the unhold operation so a
     * muted call stays muted after unhold.
     */
    public MediaState preferedMediaState = new MediaState();
    /**
     * Last media state reported by WebRTC, copied field by field in webRTCMediaStateChanged.
     */
    private MediaState mediaState = new MediaState();
    private CallServiceBase callService;
    /**
     * Set when endCall runs before a call id exists, so setCallId can end the call as soon as the
     * id is assigned.
     */
    private boolean alreadyEnded = false;

    /**
     * Binds the shared dispatcher and a per-call OperationExecutor; webRTCCall is not created here
     * and must be assigned before any media or SDP method is used.
     */
    public Call() {
        super();
        this.threadDispatcher = CallServiceThreadDispatcher.getInstance();
        this.operationExecutor = new OperationExecutor(this);
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Logs, then reports the error to the listener through the dispatcher, with this call passed
     * as the dispatch target.
     */
    private void muteFailed(final MobileError error) {
        LogManager.log(LogLevel.ERROR, TAG, "Mute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallFailed(Call.this, error);
            }
        }, this);
    }

    /**
     * Flags are updated before the callback is dispatched, so the listener already sees isMute
     * true and the muted preference when it runs.
     */
    private void muteSucceeded() {
        LogManager.log(LogLevel.TRACE, TAG, "Mute call succeeded local audio state :" + getMediaState().localAudio);
        this.muted = true;
        preferedMediaState.localAudio = false;
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallSucceed(Call.this);
            }
        }, this);
    }

    /**
     * Chooses how to switch: switchCameraToPosition(1) arrives as (1, null) and calls
     * setCurrentCaptureDevicePosition(1); switchCameraToPosition(src) arrives as (-1, src) and
     * calls setCurrentCaptureDevice(src). State errors and exceptions are only logged, and no
     * listener callback is sent.
     */
    private void switchCamera(int position, CallInterface.ImageSource imageSource) {
        LogManager.log(LogLevel.TRACE, TAG, "Switching camera for call " + getCallId());

        if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
            LogManager.log(LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is not available in call state: " + getCallState().getType());
        }
        else if (getMediaState().localVideo == false && imageSource == null ) { //sent request with position
            LogManager.log(LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is not available in when local video is off");
        }
        else {
            try {
                if (position > -1 && imageSource == null) {
                    webRTCCall.setCurrentCaptureDevicePosition(position);
                }
                else {
                    webRTCCall.setCurrentCaptureDevice(imageSource);
                }
            } catch (MobileException e) {
                LogManager.log(LogLevel.ERROR, TAG, "Exception occurred while setCurrentCaptureDevicePosition", e);
            }


        }
    }

    /**
     * Mirror of muteFailed for unmute errors.
     */
    private void unMuteFailed(final MobileError error) {
        LogManager.log(LogLevel.ERROR, TAG, "unMute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {

                callApplicationInterface.unMuteCallFailed(Call.this, error);

            }
        }, this);

    }

    /**
     * Mirror of muteSucceeded: clears muted and restores the audio preference before dispatching
     * the callback.
     */
    private void unMuteSucceeded() {
        LogManager.log(LogLevel.TRACE, TAG, "unMute call succeeded local audio state :" + getMediaState().localAudio);
        this.muted = false;
        preferedMediaState.localAudio = true;
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {

                callApplicationInterface.unMuteCallSucceed(Call.this);

            }
        }, this);

    }

    @Override
    public void addPropertyChangeListener(Constants.ChangeListenerKey propertyName, PropertyChangeListener listener) {
        // Listeners are keyed by the key's toString; PropertyChangeSupport delivers named events
        // only to listeners registered under the same name, such as the "calleeAddress" and
        // "callerAddress" names used below.
        this.propertyChangeSupport.addPropertyChangeListener(propertyName.toString(), listener);
    }

    @Override
    public boolean canReceiveVideo() {
        if (remoteSDP == null) {
            return false;
        }
        if (remoteSDP.contains("m=video")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canSendVideo() {
        String localSDP = webRTCCall.getLocalSDP();
        if (localSDP == null) {
            return false;
        }
        if (localSDP.contains("m=video")) {
            return true;
        }
        return false;
    }

    /**
     * Order matters. The call is removed from the service before the active-call count is read, so
     * this call is not counted, and shared video sources stop only when no other call remains. The
     * ENDED state is set last, so the listener is told after the resources are released.
     */
    public void dispose() {
        LogManager.log(LogLevel.TRACE, TAG, "Disposing call " + getCallId());
        callService = CallServiceProvider.createCallService();
        if (callService != null) {
            callService.removeCall(this);
        }
        webRTCCall.dispose();

        if (callService != null && callService.getActiveCalls().count() == 0) {
            WebRTCCallManager.getInstance().stopVideoSources();
        }

        stopAudit();
        setCallState(CallState.Type.ENDED);
        LogManager.log(LogLevel.TRACE, TAG, "Call is disposed!");
    }

    @Override
    public void endCall() throws MobileException {
        // Without an id no end request can be sent yet; the flag lets setCallId finish the job.
        if (callId == null) {
            alreadyEnded = true;
        }
        else {
            // Uses ThreadManager rather than the call dispatcher, then queues an EndCallOperation
            // carrying ENDED, "Ended by local user" and code 9901.
            ThreadManager.getInstance().dispatch(new Runnable() {


                public void run() {
                    LogManager.log(LogLevel.TRACE, TAG, "endCall is called for call " + getCallId());
                    EndCallOperation operation = new EndCallOperation(Call.this, new CallState(CallState.Type.ENDED,
                            "Ended by local user", 9901), true);
                    operationExecutor.addOperationToQueue(operation);
                }
            });
        }
    }

    protected CallApplicationListener getCallApplicationInterface() {
        return callApplicationInterface;
    }

    /**
     * @return the callApplicationInterface
     */
    public CallApplicationListener getCallApplicationListener() {
        return callApplicationInterface;
    }

    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public String getCalleeAddress() {
        return calleeAddress;
    }

    @Override
    public String getCallerAddress() {
        return callerAddress;
    }

    public String getCallerName() {
        return callerName;
    }

    public VideoView getLocalVideoView() {
        return localVideoView;
    }

    @Override
    public MediaState getMediaState() {

        MediaState result;
        if (getCallState().getType() == CallState.Type.ENDED) {
            result = new MediaState();
            result.localAudio = false;
            result.localVideo = false;
            result.remoteVideo = false;
            result.captureDevicePosition = -1 ;
        } else {
            result = mediaState;
        }
        return result;

    }

    public OperationExecutor getOperationExecutor() {
        return operationExecutor;
    }

    @Override
    public void getRTPStatistics(RTPStatisticsHandler handler) {
        final Handler mainHandler = new Handler(Looper.myLooper());
        final RTPStatisticsHandler finalHandler = handler;
        WebRTCStatisticsHandler webRTCStatisticsHandler = new WebRTCStatisticsHandler(){
            @Override
            public void onReportReceived(StatsReport[] statsReports) {
                final CallStatistic[] reports = new CallStatistic[statsReports.length];
                for (int i = 0; i < statsReports.length; i++) {
                    StatsReport report = statsReports[i];
                    reports[i] = new CallStatistic(report.id, report.type, report.timestamp, report.values);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finalHandler.onReportReceived(reports);
                    }
                });

            }};
        webRTCCall.getRTPStatistics(webRTCStatisticsHandler);
    }

    public VideoView getRemoteVideoView() {
        return remoteVideoView;
    }

    public CallServiceThreadDispatcher getThreadDispatcher() {
        return threadDispatcher;
    }

    public WebRTCCall getWebRTCCall() {
        return webRTCCall;
    }

    @Override
    public void holdCall() {
        // Only queues the hold; state checks and the offer exchange belong to
        // HoldLocalOfferOperation.
        threadDispatcher.dispatchTask(new Runnable() {

            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "holdCall is called for call " + getCallId());
                HoldLocalOfferOperation operation = new HoldLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(operation);
            }
        });

    }

    /**
     * Does nothing if a timer already exists; otherwise it needs Config.isAudit and auditFrequence
     * of at least 1 second. With auditFrequence 30, the period is 30000 ms and the first audit is
     * sent immediately.
     */
    public void initializeSendingAudit() {
        if (auditTimer == null) {
            if (Config.isAudit && Config.auditFrequence >= 1) {
                final int auditPeriod = Config.auditFrequence * 1000;
                auditTimer = new Timer();

                TimerTask taskAudit = new TimerTask() {
                    @Override
                    public void run() {
                        RequestAdapterFactory.createRequestAdapter().sendAuditCallRequest(Call.this,
                                new RestResponseHandler("callControlResponse", "CallService.CallAuditResponse") {
                                    @Override
                                    public void onFail(MobileError error) {
                                        LogManager.log(LogLevel.ERROR, TAG, "Audit send failed! : " + error.getErrorMessage()
                                                + " Code:" + error.getErrorCode());

                                        // Disposes on error code 42, or on a network failure once
                                        // the disconnection has lasted longer than one period.
                                        // With a 30000 ms period, 45000 ms disconnected disposes
                                        // the call, while 10000 ms keeps it. This runs on the
                                        // Timer thread, not the dispatcher.
                                        if (error.getErrorCode() == 42 || (error.getErrorCode() == Constants.ErrorCodes.NETWORK_FAILURE &&
                                                NetworkWatcher.getDisconnectedTime() > auditPeriod)) {
                                            dispose();
                                        }
                                    }

                                    @Override
                                    public void onFinish(RestResponse restResponse) {
                                        LogManager.log(LogLevel.TRACE, TAG, "Audit sent!");
                                    }
                                });
                    }

                };

                LogManager.log(LogLevel.TRACE, TAG, "Initializing send call audit ");

                // send the audit right away and then once per audit period
                auditTimer.schedule(taskAudit, 0, auditPeriod);

            } else {
                LogManager.log(LogLevel.WARNING, TAG, "Call audit can not be initialized. because of audit configuration ");
            }
        }
    }

    @Override
    public boolean isMute() {
        return muted;
    }

    @Override
    public boolean isReceivingVideo() {
        return getMediaState().remoteVideo;
    }

    @Override
    public boolean isSendingVideo() {
        return getMediaState().localVideo;
    }

    @Override
    public boolean isVideoEnabled() {
        return isVideoEnabled;
    }

    @Override
    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }


    @Override
    public void join(final CallInterface otherCall, final VideoView pLocalVideoView, final VideoView pRemoteVideoView) {

        threadDispatcher.dispatchTask(new Runnable() {

            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Join is triggered from call " + getCallId());

                // checking for available operation state.
                if (getCallState().getType() == CallState.Type.IN_CALL || getCallState().getType() == CallState.Type.ON_HOLD
                        || getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
                    // The cast requires the provider to return a CallService instance.
                    CallService callService = (CallService) CallServiceProvider.createCallService();
                    callService.createJoinCall(Call.this, otherCall, pLocalVideoView, pRemoteVideoView);
                } else {
                    callApplicationInterface.joinFailed(Call.this,
                            new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE, "join is not available in call state: " + getCallState().getType()));
                }
            }
        });

    }

    @Override
    public void mute() {

        threadDispatcher.dispatchTask(new Runnable() {


            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "mute is called for call " + getCallId());
                if (getMediaState().localAudio == false) {
                    muteFailed(new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE, "current state is already mute"));
                }
                else if (getCallState().getType() == CallState.Type.IN_CALL || getCallState().getType() == CallState.Type.REMOTELY_HELD) {
                    // Acts on WebRTC directly instead of queuing an operation, so no offer is
                    // exchanged for mute.
                    if (!webRTCCall.setAudioEnabled(false)) {
                        muteFailed(new MobileError(Constants.ErrorCodes.WEBRTC_FAILURE, "mute failed from webRTC"));
                    } else {
                        muteSucceeded();
                    }
                } else {
                    muteFailed(new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE, "mute is not suitable operation for current call state :" + getCallState().getType()));

                }
            }
        });
    }

    public boolean paused() {
        return false;
    }

    public boolean resumed() {
        return false;
    }

    @Override
    public boolean sendDTMF(char tone) {
        return webRTCCall.sendDTMF(tone);
    }

    protected void setCallApplicationInterface(CallApplicationListener callApplicationInterface) {
        this.callApplicationInterface = callApplicationInterface;
    }

    /**
     * The id is stored on both objects before the check, so endCall sees a non-null id and queues
     * a real end. Returns false when the call was ended early or the id is blacklisted; endCall's
     * exception is only printed.
     */
    public boolean setCallId(String callId) {
        webRTCCall.setCallId(callId);
        this.callId = callId;
        if (alreadyEnded || CallService.getInstance().isBlackListed(callId)) {
            try {
                endCall();
            } catch (MobileException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;

    }

    public void setCallState(Type newState) {
        // Defaults the reason to "Reason not provided" and the code to 9900.
        setCallState(newState, "Reason not provided", 9900);
    }


    public void setCallState(Type newState, String reason, int statusCodeInt) {

        // Runs before the change check, so it is reached on every IN_CALL request; the null check
        // in initializeSendingAudit keeps this to one timer.
        if (newState == CallState.Type.IN_CALL) {
            initializeSendingAudit();
        }

        // ENDED is terminal, and a request for the current type is ignored even if its reason or
        // code differ.
        if (callState.getType() != newState && !(callState.getType() == CallState.Type.ENDED)) {
            LogManager.log(LogLevel.TRACE, TAG, "Setting call state " + newState + " for call " + getCallId());
            callState.setType(newState);
            callState.setReason(reason);
            callState.setStatusCode(statusCodeInt);
            threadDispatcher.dispatchNotification(new Runnable() {
                public void run() {
                    callApplicationInterface.callStatusChanged(Call.this, callState);
                }
            });

        }
        else {
            LogManager.log(LogLevel.TRACE, TAG, "Discarding to set call state to " + newState + " because of current state is " + callState.getType() + " for call " + getCallId());
        }

    }

    /**
     * Accepts an optional minus sign and 1 to 10 digits: "486" gives 486, while "abc" or null give
     * 9900. A 10-digit value above Integer.MAX_VALUE, such as "9999999999", passes the pattern,
     * and parseInt then throws NumberFormatException to the caller.
     */
    public void setCallState(Type newState, String reason, String statusCodeString) {
        int statusCode = 9900;
        if (statusCodeString != null && statusCodeString.matches("^-?\\d{1,10}$")) { // integer can be 9 to 10 characters
            statusCode = Integer.parseInt(statusCodeString);
        }
        setCallState(newState, reason, statusCode);
    }

    /**
     * Copies type, reason and code into this call's own CallState; the argument instance is not
     * kept.
     */
    public void setCallState(CallState state) {
        setCallState(state.getType(), state.getReason(), state.getStatusCode());
    }

    /**
     * Null or unchanged values are ignored. The event fires before the field is updated, so a
     * listener calling getCalleeAddress during the event still reads the old value.
     */
    public void setCalleeAddress(String calleeAddress) {
        if (calleeAddress != null && !calleeAddress.equals(this.calleeAddress)) {
            propertyChangeSupport.firePropertyChange("calleeAddress", this.calleeAddress, calleeAddress);
            this.calleeAddress = calleeAddress;
        }

    }

    /**
     * Same rules as setCalleeAddress, under the "callerAddress" property name.
     */
    public void setCallerAddress(String callerAddress) {
        if (callerAddress != null && !callerAddress.equals(this.callerAddress)) {
            propertyChangeSupport.firePropertyChange("callerAddress", this.callerAddress, callerAddress);
            this.callerAddress = callerAddress;
        }
    }

    @Override
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    @Override
    public void setLocalVideoView(final VideoView localView) {

        threadDispatcher.dispatchTask(new Runnable() {
            public void run() {

                LogManager.log(LogLevel.TRACE, TAG, "Setting local view for call " + getCallId());

                localVideoView = localView;

                webRTCCall.setLocalVideoView(localVideoView);

            }
        });

    }

    @Override
    public void setRemoteVideoView(final VideoView remoteView) {

        threadDispatcher.dispatchTask(new Runnable() {

            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Setting remote view for call " + getCallId());

                remoteVideoView = remoteView;

                webRTCCall.setRemoteVideoView(remoteVideoView);
            }
        });

    }

    @Override
    public void setVideoEnabled(boolean videoEnabled) {
        this.isVideoEnabled = videoEnabled;
    }

    @Override
    public void setVoiceEnabled(boolean voiceEnabled) {

        this.isVoiceEnabled = voiceEnabled;
    }

    /**
     * Timer.cancel does not interrupt an audit task already running; nulling the field allows a
     * later restart.
     */
    public void stopAudit() {
        if (auditTimer != null) {
            LogManager.log(LogLevel.TRACE, TAG, "Stopping send call audit ");
            auditTimer.cancel();
            auditTimer = null;
        }
    }

    @Override
    public void switchCameraToPosition(final int position) throws MobileException {

        threadDispatcher.dispatchTask(new Runnable() {


            public void run() {
                switchCamera(position, null);
            }
        });

    }


    @Override
    public void switchCameraToPosition(final CallInterface.ImageSource imageSource) throws MobileException {

        threadDispatcher.dispatchTask(new Runnable() {


            public void run() {
                switchCamera(-1, imageSource);
            }
        });

    }

    @Override
    public void transferCall(final String newAddress) {
        threadDispatcher.dispatchTask(new Runnable() {

            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Transfer is triggered from call " + getCallId());
                TransferOfferOperation operation = new TransferOfferOperation(Call.this, newAddress);
                operationExecutor.addOperationToQueue(operation);
            }
        });
    }

    @Override
    public void unHoldCall() {
        threadDispatcher.dispatchTask(new Runnable() {


            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "unHoldCall is called for call " + getCallId());
                UnholdLocalOfferOperation operation = new UnholdLocalOfferOperation(Call.this, preferedMediaState.localAudio,
                        preferedMediaState.localVideo);
                operationExecutor.addOperationToQueue(operation);
            }
        });

    }

    @Override
    public void unMute() {

        threadDispatcher.dispatchTask(new Runnable() {


            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "unMute is called for call " + getCallId());
                if (getMediaState().localAudio == true) {
                    unMuteFailed(new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE, "current state is already unmute"));
                }
                else if (getCallState().getType() == CallState.Type.IN_CALL || getCallState().getType() == CallState.Type.REMOTELY_HELD) {

                    if (!webRTCCall.setAudioEnabled(true)) {
                        unMuteFailed(new MobileError(Constants.ErrorCodes.WEBRTC_FAILURE, "unMute failed from webRTC"));
                    } else {
                        unMuteSucceeded();
                    }
                } else {
                    unMuteFailed(new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE, "unMute is not suitable operation for current call state :"
                            + getCallState().getType()));
                }
            }
        });
    }

    @Override
    public void videoStart() {

        threadDispatcher.dispatchTask(new Runnable() {


            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "videoStart is called for call " + getCallId());
                VideoStartLocalOfferOperation operation = new VideoStartLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(operation);
            }
        });

    }

    @Override
    public void videoStop() {

        threadDispatcher.dispatchTask(new Runnable() {


            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "VideoStop is called for call " + getCallId());
                VideoStopLocalOfferOperation operation = new VideoStopLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(operation);
            }
        });

    }

    @Override
    public void webRTCMediaStateChanged(WebRTCMediaState newMediaState) {

        if (newMediaState.localAudio != mediaState.localAudio || newMediaState.remoteVideo != mediaState.remoteVideo
                || newMediaState.localVideo != mediaState.localVideo ||
                newMediaState.captureDevicePosition != mediaState.captureDevicePosition ) {

            mediaState.captureDevicePosition = newMediaState.captureDevicePosition;
            mediaState.localVideo = newMediaState.localVideo;
            mediaState.localAudio = newMediaState.localAudio;
            mediaState.remoteVideo = newMediaState.remoteVideo;
            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    getCallApplicationInterface().mediaStatusChanged(Call.this, mediaState);
                }
            });
        }
    }

}
