/*
 * Turns each call topic notification into a task on the call service worker thread, so calls and
 * their operation executors are changed only from there. On that thread handleEvent builds the
 * model for the event type and passes its session parameters to a handler. Each handler finds the
 * call by id. It then either sets the call state directly, when there is no SDP to apply, or
 * queues an operation on the call's executor. Unknown calls are handled per event: most events are
 * logged and dropped, an end is remembered in the service blacklist, and a new call is refused
 * when it is already known or blacklisted.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallMeService;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.IncomingCallNotification;
import com.ixroto.mobile.impl.services.call.models.CallCancelNotification;
import com.ixroto.mobile.impl.services.call.models.CallEndNotification;
import com.ixroto.mobile.impl.services.call.models.CallNotificationParams;
import com.ixroto.mobile.impl.services.call.models.CallRingNotification;
import com.ixroto.mobile.impl.services.call.models.CallSessionNotification;
import com.ixroto.mobile.impl.services.call.models.CallUpdateNotification;
import com.ixroto.mobile.impl.services.call.models.SessionParams;
import com.ixroto.mobile.impl.services.call.operations.AnswerOperation;
import com.ixroto.mobile.impl.services.call.operations.CallUpdateOperation;
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.RemoteOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.SessionProgressOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartRemoteOfferOperation;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;

import java.util.Iterator;

/**
 * Handles the "spidr_call" topic: the server's call notifications and the SDK's own call-related
 * events. Each notification is parsed into its model and handed, as a task on the call service
 * dispatcher, to the call it names (by sessionParams.sessionData, the call id):
 * <ul>
 * <li>call: a new IncomingCall, reported through incomingCall, then RINGING.</li>
 * <li>ringing: RINGING (through a SessionProgressOperation when early media SDP comes with it).</li>
 * <li>sessionProgress: SessionProgressOperation with the provisional answer.</li>
 * <li>sessionComplete: AnswerOperation with the remote answer.</li>
 * <li>callEnd, callCancel, sessionFail: EndCallOperation with the server's reason and code. An end
 * for a call not known yet blacklists its id, so the call is ended when it shows up.</li>
 * <li>startCallUpdate: RemoteOfferOperation, or SlowStartRemoteOfferOperation without SDP.</li>
 * <li>respondCallUpdate: the answer to the local offer waiting in the call's executor, or its
 * failure when the server reports an error code.</li>
 * <li>activeNetworkChanged: an ICE restart offer (CallUpdateOperation) for every established call.</li>
 * <li>registerSuccess / registerFailure: continue or fail the anonymous calls that wait for the
 * anonymous registration.</li>
 * <li>unregisterSuccess / unregisterFailure: passed to the call service.</li>
 * </ul>
 * The call service is the one CallServiceProvider picks for the current login.
 */
public class CallMessageReceiver extends MessageReceiver {

    private static final String TAG = "CallMessageReceiver";

    private CallServiceThreadDispatcher threadDispatcher;

    public CallMessageReceiver(String topicName) {
        super(topicName);
        // Same instance as the application receiver's, so tasks of both topics share one worker
        // thread.
        threadDispatcher = CallServiceThreadDispatcher.getInstance();
    }

    @Override
    public void handleNotification(final NotificationData data) {
        // Only the event type is read on the delivering thread; the rest of the data is parsed
        // inside the task.
        final String eventType = data.getDataString(ImplementationConstants.EventType.KEY);
        LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);

        // Calls and their operations are only touched on the call service thread.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Anything thrown while a model is built or a handler runs is logged and that
                // notification dropped, including a NullPointerException from absent session
                // parameters; each notification is its own task, so later ones still run.
                try {
                    handleEvent(eventType, data);
                } catch (RuntimeException e) {
                    // A notification missing a field its model requires is dropped.
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification " + eventType + " could not be handled", e);
                }
            }
        });
    }

    private void handleEvent(String eventType, NotificationData data) {
        // Each branch builds a fresh model from the data, and the comparisons call equals on the
        // constants, so a null type reaches the final warning.
        if (ImplementationConstants.EventType.EVENT_TYPE_CALL.equals(eventType)) {
            handleIncomingCall(new IncomingCallNotification(data));
        } else if (ImplementationConstants.EventType.EVENT_TYPE_RINGING.equals(eventType)) {
            handleRinging(new CallRingNotification(data).getSessionParams());
        } else if (ImplementationConstants.EventType.EVENT_TYPE_SESSION_PROGRESS.equals(eventType)) {
            handleSessionProgress(new CallSessionNotification(data).getSessionParams());
        } else if (ImplementationConstants.EventType.EVENT_TYPE_SESSION_COMPLETE.equals(eventType)) {
            handleSessionComplete(new CallSessionNotification(data).getSessionParams());
        } else if (ImplementationConstants.EventType.EVENT_TYPE_CALL_END.equals(eventType)) {
            // callEnd, callCancel and sessionFail differ only in the model that reads them; all
            // three reach handleCallEnd.
            handleCallEnd(new CallEndNotification(data).getSessionParams());
        } else if (ImplementationConstants.EventType.EVENT_TYPE_CALL_CANCEL.equals(eventType)) {
            handleCallEnd(new CallCancelNotification(data).getSessionParams());
        } else if (ImplementationConstants.EventType.EVENT_TYPE_SESSION_SESSION_FAIL.equals(eventType)) {
            handleCallEnd(new CallSessionNotification(data).getSessionParams());
        } else if (ImplementationConstants.EventType.EVENT_TYPE_START_CALL_UPDATE.equals(eventType)) {
            CallUpdateNotification notification = new CallUpdateNotification(data);
            // Only the start of an update passes the notification's event id on; the respond
            // branch below does not.
            handleStartCallUpdate(notification.getSessionParams(), notification.getEventId());
        } else if (ImplementationConstants.EventType.EVENT_TYPE_RESPOND_CALL_UPDATE.equals(eventType)) {
            handleRespondCallUpdate(new CallUpdateNotification(data).getSessionParams());
        } else if (ImplementationConstants.EventType.EVENT_TYPE_ACTIVE_NETWORK_CHANGED.equals(eventType)) {
            handleActiveNetworkChanged();
        } else if (ImplementationConstants.EventType.EVENT_TYPE_SUBSCRIPTION_SUCCEEDED.equals(eventType)) {
            // A null error stands for success in handleAnonymousRegistration.
            handleAnonymousRegistration(null);
        } else if (ImplementationConstants.EventType.EVENT_TYPE_SUBSCRIPTION_FAILED.equals(eventType)) {
            // When the failure carries no errorCode, 4004 is used as the code; the message text is
            // passed on as read.
            int errorCode = data.existsData("errorCode") ? data.getDataInt("errorCode") : 4004;
            handleAnonymousRegistration(new MobileError(errorCode, data.getDataString("errorMessage")));
        } else if (ImplementationConstants.EventType.EVENT_TYPE_UNSUBSCRIPTION_SUCCEEDED.equals(eventType)) {
            // Unregistration results go to the service for the current login, unlike registration
            // results, which go to CallMeService only.
            CallServiceProvider.createCallService().unregisterSucceeded();
        } else if (ImplementationConstants.EventType.EVENT_TYPE_UNSUBSCRIPTION_FAILED.equals(eventType)) {
            CallServiceProvider.createCallService().unregisterFailed();
        } else {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Unexpected event type received : " + eventType);
        }
    }

    /**
     * Finds the call a notification is about, or logs and returns null.
     */
    private Call findCall(SessionParams sessionParams) {
        // Uses the service for the current login; the session data is the key that calls are
        // stored under.
        Call call = CallServiceProvider.createCallService().getCall(sessionParams.getSessionData());
        if (call == null) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "No call found for id " + sessionParams.getSessionData());
        }
        return call;
    }

    private void handleIncomingCall(IncomingCallNotification notification) {
        CallServiceBase callService = CallServiceProvider.createCallService();
        // The known-call check comes before the blacklist check, so a duplicate notification for a
        // live call never touches the blacklist.
        String callId = notification.getSessionParams().getSessionData();

        // The same call may arrive twice, over the socket and as a push message.
        if (callService.getCall(callId) != null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call " + callId + " is already known, notification ignored");
            return;
        }
        // The call already ended on the server before this notification came in.
        if (callService.isBlackListed(callId)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call " + callId + " already ended, notification ignored");
            // The id is removed once it has stopped this notification, so ended calls do not pile
            // up in the blacklist.
            callService.removeFromBlacklist(callId);
            return;
        }
        final CallApplicationListener listener = callService.getCallApplicationInterface();
        // Checked before the call is built and added, so a call that no listener would hear about
        // never enters the service's list.
        if (listener == null) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming call " + callId + " dropped: no call application listener is set");
            return;
        }

        // An empty SDP makes acceptCall take the slow start path.
        final IncomingCall incomingCall = new IncomingCall(callId, notification.getSessionParams().getSdp(), listener);
        CallNotificationParams callParams = notification.getCallNotificationParams();
        incomingCall.setCallerAddress(callParams.getCallerDisplayNumber());
        incomingCall.setCallerName(callParams.getCallerName());
        incomingCall.setCalleeAddress(callParams.getCalleeDisplayNumber());
        // The call can be rejected when the server offers the reject disposition for it.
        String actions = notification.getCallDispositionParams().getActions();
        // For actions "answer,reject" this is true; for "answer" or null it is false.
        incomingCall.canBeReject = actions != null && actions.contains("reject");

        // Added before the listener is notified, so getCall finds the call for every notification
        // or accept that follows.
        callService.addCall(incomingCall);
        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                listener.incomingCall(incomingCall);
            }
        });
        // Set on this thread before any accept or reject task can run, as both require RINGING.
        incomingCall.setCallState(CallState.Type.RINGING);
    }

    private void handleRinging(SessionParams sessionParams) {
        Call call = findCall(sessionParams);
        if (call == null) {
            return;
        }
        // With no SDP there is nothing to apply, so the state changes at once; otherwise RINGING
        // is set only once the operation applying the early media answer succeeds.
        if (isEmpty(sessionParams.getSdp())) {
            call.setCallState(CallState.Type.RINGING);
        } else {
            // Early media: the provisional answer is applied and the call then shows RINGING.
            SessionProgressOperation operation = new SessionProgressOperation(call, sessionParams.getSdp());
            operation.setSuccessState(new CallState(CallState.Type.RINGING, CallState.REASON_NOT_PROVIDED,
                    CallState.STATUS_CODE_NOT_PROVIDED));
            call.getOperationExecutor().addOperationToQueue(operation);
        }
    }

    private void handleSessionProgress(SessionParams sessionParams) {
        Call call = findCall(sessionParams);
        if (call == null) {
            return;
        }
        // Same split as handleRinging, but no success state is passed to the operation.
        if (isEmpty(sessionParams.getSdp())) {
            call.setCallState(CallState.Type.SESSION_PROGRESS);
        } else {
            call.getOperationExecutor().addOperationToQueue(new SessionProgressOperation(call, sessionParams.getSdp()));
        }
    }

    private void handleSessionComplete(SessionParams sessionParams) {
        Call call = findCall(sessionParams);
        if (call != null) {
            // Queued whatever the SDP holds, null or empty included; AnswerOperation receives it
            // as is.
            call.getOperationExecutor().addOperationToQueue(new AnswerOperation(call, sessionParams.getSdp()));
        }
    }

    /**
     * Ends the call with the server's reason and status code, without a request to the server and
     * without endCall callbacks; the listener hears the ENDED state.
     */
    private void handleCallEnd(SessionParams sessionParams) {
        // Looked up directly instead of through findCall, because a missing call is an expected
        // case here, not a warning.
        Call call = CallServiceProvider.createCallService().getCall(sessionParams.getSessionData());
        if (call == null) {
            // The end came before the call got its id (or before its call notification).
            if (sessionParams.getSessionData() != null) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Blacklisting unknown call " + sessionParams.getSessionData());
                // handleIncomingCall checks this entry, ignores the matching call notification and
                // removes the id again.
                CallServiceProvider.createCallService().addBlacklist(sessionParams.getSessionData());
            }
            return;
        }
        // For reason "Busy" with status "486" the end state is ENDED, "Busy", 486; an absent or
        // non-numeric code gives the not-provided code.
        CallState endState = new CallState(CallState.Type.ENDED, sessionParams.getReasonText(),
                toStatusCode(sessionParams.getStatusCode()));
        call.getOperationExecutor().addOperationToQueue(new EndCallOperation(call, endState, false));
    }

    private void handleStartCallUpdate(SessionParams sessionParams, String notificationId) {
        Call call = findCall(sessionParams);
        if (call == null) {
            return;
        }
        if (isEmpty(sessionParams.getSdp())) {
            // Slow start update: the remote side asks for a new offer from this side.
            call.getOperationExecutor().addOperationToQueue(new SlowStartRemoteOfferOperation(call));
        } else {
            // The event id goes with the remote offer into the operation, unlike the slow start
            // case, which has no offer.
            call.getOperationExecutor().addOperationToQueue(
                    new RemoteOfferOperation(call, sessionParams.getSdp(), notificationId));
        }
    }

    private void handleRespondCallUpdate(SessionParams sessionParams) {
        Call call = findCall(sessionParams);
        if (call == null) {
            return;
        }
        // For "200", "0", "" or an absent code the SDP below becomes the remote answer; for "488"
        // the waiting operation fails with a MobileError of 488 and the reason text.
        int statusCode = toStatusCode(sessionParams.getStatusCode());
        // A missing or zero code, or a 2xx code, carries the answer to the waiting local offer.
        if (statusCode == CallState.STATUS_CODE_NOT_PROVIDED || statusCode == 0
                || (statusCode >= 200 && statusCode < 300)) {
            call.getOperationExecutor().setRemoteAnswer(sessionParams.getSdp());
        } else {
            // The server's reason text becomes the error message.
            MobileError error = new MobileError(statusCode, sessionParams.getReasonText());
            // 491 and 49 are retried by the executor after this many seconds.
            error.retryAfter = sessionParams.getRetryAfter();
            call.getOperationExecutor().finishOperationWithError(error);
        }
    }

    /**
     * The notification channel (re)connected, possibly over another network: every established
     * call restarts ICE with a new offer.
     */
    private void handleActiveNetworkChanged() {
        // Uses the service for the current login, the same list the application receiver pauses
        // and resumes.
        Iterator iterator = CallServiceProvider.createCallService().getActiveCalls().listIterator();
        while (iterator.hasNext()) {
            Call call = (Call) iterator.next();
            CallState.Type state = call.getCallState().getType();
            // Calls in any other state, such as ringing or ended, get no offer; only the four
            // listed states restart.
            if (state == CallState.Type.IN_CALL || state == CallState.Type.ON_HOLD
                    || state == CallState.Type.ON_DOUBLE_HOLD || state == CallState.Type.REMOTELY_HELD) {
                call.getOperationExecutor().addOperationToQueue(new CallUpdateOperation(call, true));
            }
        }
    }

    /**
     * Result of the anonymous registration that anonymous calls start before they are placed; a
     * null error means it succeeded.
     */
    private void handleAnonymousRegistration(MobileError error) {
        // Reads CallMeService directly rather than through CallServiceProvider; calls of other
        // kinds in its list are skipped.
        Iterator iterator = CallMeService.getInstance().getActiveCalls().listIterator();
        while (iterator.hasNext()) {
            Object call = iterator.next();
            // Every anonymous call gets the same result; those not waiting for registration ignore
            // it.
            if (call instanceof AnonymousCall) {
                if (error == null) {
                    ((AnonymousCall) call).registrationSucceeded();
                } else {
                    ((AnonymousCall) call).registrationFailed(error);
                }
            }
        }
    }

    /**
     * "486" gives 486; null, empty or non-numeric text gives 9900 (not provided).
     */
    private static int toStatusCode(String statusCode) {
        // The pattern allows an optional minus sign and at most nine digits, so parseInt cannot
        // overflow: "1234567890" gives the not-provided code, as do " 486" and "+486".
        if (statusCode != null && statusCode.matches("^-?\\d{1,9}$")) {
            return Integer.parseInt(statusCode);
        }
        return CallState.STATUS_CODE_NOT_PROVIDED;
    }

    private static boolean isEmpty(String text) {
        // Null and "" count as empty; a string of spaces does not.
        return text == null || text.length() == 0;
    }
}
