/*
 * Runs anonymous outgoing calls as a singleton over CallServiceBase, passes their call events on
 * to the application listener, and drives anonymous registration through the notification service
 * binder. Calls are created on the dispatcher's task thread by the four-argument asynchronous
 * createOutgoingCall. The other overloads either reuse the terminator as the originator or block
 * on a latch until that overload reports back. Each created call gets a new listener from
 * createCallListener, which re-posts the events it handles through threadDispatcher and starts
 * unregistration when the call ends or ending it fails. Registration goes out at once if the
 * binder exists and otherwise waits for notificationAndroidServiceBinded; unregisterSucceeded and
 * unregisterFailed report the end of the active call.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The constructor is private, so getInstance, or an instance passed to setInstance, is the only
 * way to get a service; the base constructor subscribes the message receivers each time one is
 * built.
 */
public class CallMeService extends CallServiceBase {

    private static final String TAG = "CallMeService";
    /**
     * Created lazily by getInstance. After reset clears it, the next getInstance builds a new
     * service and sets the anonymous login type again.
     */
    private static CallMeService instance = null;
    /**
     * Set when createOutgoingCall creates a call. getActiveCall and getCall return it whatever
     * call id is asked for.
     */
    private AnonymousCall activeCall = null;
    /**
     * Replaced by a new listener each time a call is created on the task thread, so only the
     * listener of the most recent call is kept here.
     */
    private CallApplicationListener callListener = null;
    /**
     * Set to true when startRegistrationProcess finds no binder. notificationAndroidServiceBinded
     * clears it and sends the deferred registration; while it is false, bind notices are ignored.
     */
    private boolean awaitingNotificationService = false;

    private CallMeService() {
        super();
    }

    public static CallMeService getInstance() {
        if (null == instance) {
            instance = new CallMeService();
            // Using the anonymous call service is the anonymous login: its registration and call
            // requests take the anonymous paths, and call notifications come to this service.
            Config.loginType = Constants.LoginType.ANONYMOUS;
            LogManager.log(Constants.LogLevel.INFO, TAG, "Call Service initialized");
        }
        return instance;
    }

    /**
     * Resets the service instance.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Installs the given instance as it is, without setting Config.loginType the way the first
     * getInstance does.
     */
    public static void setInstance(CallMeService callMeService) {
        instance = callMeService;
    }

    /**
     * Builds the listener handed to each AnonymousCall. Each forwarding Runnable reads the
     * application listener when it runs, not when the event fires. Status, progress, media and
     * audio-route events go through dispatchNotification, while mute, end and establish failures
     * go through dispatchCallback. Methods with empty bodies drop their event, so the application
     * never hears about hold, transfer, video, accept or reject results from this service.
     */
    public CallApplicationListener createCallListener() {
        return new CallApplicationListener() {
            @Override
            public void incomingCall(IncomingCallInterface incomingCall) {
            }

            @Override
            public void callStatusChanged(final CallInterface call, final CallState callState) {
                // The test reads the call's current state rather than the callState argument. Only
                // ENDED starts unregistration, and that happens before the status change is queued
                // for the application.
                if (call.getCallState().getType() == CallState.Type.ENDED) {
                    startUnregistrationProcess();
                }
                threadDispatcher.dispatchNotification(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().callStatusChanged(call, callState);
                    }
                });
            }

            @Override
            public void endCallSucceeded(CallInterface call) {
            }

            @Override
            public void endCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().endCallFailed(call, error);
                    }
                });

                // A failed end also starts unregistration, queued after the failure callback has
                // been dispatched.
                startUnregistrationProcess();
            }

            @Override
            public void muteCallSucceed(final CallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().muteCallSucceed(call);
                    }
                });
            }

            @Override
            public void muteCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().muteCallFailed(call, error);
                    }
                });
            }

            @Override
            public void unMuteCallSucceed(final CallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().unMuteCallSucceed(call);
                    }
                });
            }

            @Override
            public void unMuteCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().unMuteCallFailed(call, error);
                    }
                });
            }

            @Override
            public void holdCallSucceed(CallInterface call) {
            }

            @Override
            public void holdCallFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void unHoldCallSucceed(CallInterface call) {
            }

            @Override
            public void unHoldCallFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void notifyCallProgressChange(final CallInterface call) {
                threadDispatcher.dispatchNotification(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().notifyCallProgressChange(call);
                    }
                });
            }

            @Override
            public void transferCallSucceed(CallInterface call) {
            }

            @Override
            public void transferCallFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void establishCallSucceeded(OutgoingCallInterface call) {
            }

            @Override
            public void establishCallFailed(final OutgoingCallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().establishCallFailed(call, error);
                    }
                });
            }

            @Override
            public void rejectCallSuccedded(IncomingCallInterface incomingCall) {
            }

            @Override
            public void rejectCallFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void acceptCallSucceed(IncomingCallInterface call) {
            }

            @Override
            public void acceptCallFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void joinSucceeded(CallInterface call) {
            }

            @Override
            public void joinFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void mediaStatusChanged(final CallInterface call, final MediaState mediaStatus) {
                threadDispatcher.dispatchNotification(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().mediaStatusChanged(call, mediaStatus);
                    }
                });
            }

            @Override
            public void ignoreSucceed(IncomingCallInterface call) {
            }

            @Override
            public void ignoreFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void errorReceived(CallInterface call, MobileError mobileError) {
            }

            @Override
            public void videoStartSucceed(CallInterface call) {
            }

            @Override
            public void videoStartFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void videoStopSucceed(CallInterface call) {
            }

            @Override
            public void videoStopFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void errorReceived(MobileError mobileError) {
            }

            @Override
            public void availableAudioRoutesChanged(final ArrayList<AudioDevice> audioRoutes) {
                threadDispatcher.dispatchNotification(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().availableAudioRoutesChanged(audioRoutes);
                    }
                });
            }

            @Override
            public void audioRouteChanged(final AudioDevice audioDevice, final MobileError error) {
                threadDispatcher.dispatchNotification(new Runnable() {

                    @Override
                    public void run() {
                        CallMeService.this.getCallApplicationInterface().audioRouteChanged(audioDevice, error);
                    }
                });
            }
        };
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String terminatorAddress,
                                                    CallApplicationListener callApplication) throws MobileException {
        // The terminator is also used as the originator, so the call carries the same address on
        // both sides.
        return createOutgoingCall(terminatorAddress, terminatorAddress, callApplication);
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String originatorAddress, String terminatorAddress,
                                                    CallApplicationListener callApplication) throws MobileException {
        OutgoingCallInterface outgoingcall = null;
        // If no application listener has been set through setCallApplication, the method returns
        // null without throwing, and it does so before any argument check.
        if (getCallApplicationInterface() == null) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "CallServiceListener cannot be null");
            return outgoingcall;
        }
        if (originatorAddress == null || terminatorAddress == null || callApplication == null) {
            throw new MobileException(Constants.ErrorCodes.NULL_POINTER_FAILURE,
                    "Orginator, terminator and callApplicationListener parameters can not be null");
        }
        // Blocks the caller for up to 10 seconds until the asynchronous overload reports. Both
        // callbacks count down, so a failure ends the wait at once instead of running into the
        // timeout.
        final CountDownLatch latch = new CountDownLatch(1);
        final AnonymousCall[] createdCall = new AnonymousCall[1];
        try {
            createOutgoingCall(originatorAddress, terminatorAddress, callApplication, new OutgoingCallCreateInterface() {

                @Override
                public void callCreated(OutgoingCallInterface callInteface) {
                    // The result is passed through the createdCall holder, which the waiting thread
                    // reads after await returns.
                    createdCall[0] = (AnonymousCall) callInteface;
                    latch.countDown();
                }

                @Override
                public void callCreationFailed(MobileError error) {
                    // The error is not kept. The holder stays null, so the check below throws the
                    // generic creation failure.
                    latch.countDown();
                }

            });
            // The await result is ignored. On timeout or interruption, control falls through to
            // the createdCall check.
            latch.await(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null holder covers creation failure, timeout and interruption alike, and all three are
        // reported as NULL_POINTER_FAILURE.
        if (createdCall[0] == null) {
            throw new MobileException(Constants.ErrorCodes.NULL_POINTER_FAILURE,
                    "call could not be created");
        }
        outgoingcall = createdCall[0];
        return outgoingcall;
    }

    @Override
    public void createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication,
                                   OutgoingCallCreateInterface callInterface) {
        // As in the blocking form, the terminator also serves as the originator.
        createOutgoingCall(terminatorAddress, terminatorAddress, callApplication, callInterface);
    }

    @Override
    public void createOutgoingCall(final String originatorAddress, final String terminatorAddress,
                                   final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface) {
        // Argument checks run on the caller's thread, so callCreationFailed is called
        // synchronously from here. Only the creation itself is dispatched, and callCreated is
        // invoked from that task.
        if (callInterface == null) {
            // No callback to report to, so only log the failure
            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "Since call interface is null, call will not be created.");

        } else if (originatorAddress == null || terminatorAddress == null || callApplication == null) {
            callInterface.callCreationFailed(new MobileError(Constants.ErrorCodes.NULL_POINTER_FAILURE,
                    "Orginator, terminator and callApplicationListener parameters can not be null"));
        } else {
            // Create outgoing call
            threadDispatcher.dispatchTask(new Runnable() {

                // Runs as a dispatcher task, and callCreated is invoked from it.
                @Override
                public void run() {
                    // A new listener is stored in the field and passed into the call, so this
                    // call's events come back through the forwarding built in createCallListener.
                    callListener = CallMeService.this.createCallListener();
                    // Create outgoing call
                    AnonymousCall outgoingcall = new AnonymousCall(originatorAddress, terminatorAddress, callListener);

                    // set the caller and callee address
                    outgoingcall.setCallerAddress(originatorAddress);
                    outgoingcall.setCalleeAddress(terminatorAddress);
                    // default: voice enabled
                    outgoingcall.setVoiceEnabled(true);

                    // Add call to the list
                    addCall(outgoingcall);
                    // The call notifications find the call here (getCall), whichever overload made it.
                    activeCall = outgoingcall;

                    // Return the callback to callInterface
                    callInterface.callCreated(outgoingcall);
                }
            });
        }

    }

    /**
     * Returns an Active call.
     *
     * @return call
     */
    protected AnonymousCall getActiveCall() {
        // Logs on every lookup. The result is null until a call has been created.
        LogManager.log(Constants.LogLevel.INFO, TAG, "Active Call returned for anonymous Call");
        return activeCall;
    }

    @Override
    public Call getCall(String callId) {
        return getActiveCall();
    }

    public Context getContext() {
        // Returns the process-wide application context kept in Globals, not a context owned by
        // this service.
        return Globals.applicationContext;
    }

    public NotificationAndroidService.ServiceBinder getNotificationServiceBinder() {
        // The binder is read from NotificationEngine on every call, so it stays null until that
        // engine has bound its service. Registration, unregistration and the bind notice all
        // depend on this.
        return NotificationEngine.notificationServiceBinder;
    }

    @Override
    public void notificationAndroidServiceBinded() {
        // Only a pending registration is sent. Once the flag is cleared, later bind notices do
        // nothing.
        if (awaitingNotificationService) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "NotificationServiceBinder is started..");
            awaitingNotificationService = false;
            sendRegistrationBroadcast();
        }
    }

    /**
     * Sends {"notificationMessage":{"eventType":"registerAnonym"}} through the binder. It
     * dereferences the binder directly, so it is reached only from the non-null branch of
     * startRegistrationProcess or after the bind notice.
     */
    protected void sendRegistrationBroadcast() {
        JsonObject mainObject = new JsonObject();
        JsonObject notificationMsgObject = new JsonObject();
        notificationMsgObject.addProperty("eventType", "registerAnonym");
        mainObject.add("notificationMessage", notificationMsgObject);
        getNotificationServiceBinder().sendBroadCastMessage(mainObject.toString());
    }

    /**
     * Runs on the caller's thread, unlike unregistration, which is queued as a dispatcher task.
     */
    protected void startRegistrationProcess() {
        if (getNotificationServiceBinder() == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Waiting for NotificationServiceBinder ...");
            awaitingNotificationService = true;
        } else {
            sendRegistrationBroadcast();
        }
    }

    public void startUnregistrationProcess() {
        // Queued as a task. It sends the same envelope as sendRegistrationBroadcast, with
        // eventType unregisterAnonym, through the binder current when the task runs.
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                JsonObject mainObject = new JsonObject();
                JsonObject notificationMsgObject = new JsonObject();
                notificationMsgObject.addProperty("eventType", "unregisterAnonym");
                mainObject.add("notificationMessage", notificationMsgObject);
                getNotificationServiceBinder().sendBroadCastMessage(mainObject.toString());
            }
        });
    }

    @Override
    public void unregisterFailed() {
        // One exception supplies both the errorMessage in the broadcast and the MobileError passed
        // to endCallFailed.
        final MobileException exception = new MobileException(Constants.ErrorCodes.INTERNAL_SERVER_FAILURE,
                "Unable to end call");
        // There are two separate dispatches: the renewalServiceBinder/unbind broadcast goes out as
        // a task, and the end-call failure goes to the application as a callback. The order
        // between them is left to the dispatcher.
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                // Inform Application that there is some issue with unbinding Notification Service.
                JsonObject msg = new JsonObject();
                JsonObject data = new JsonObject();
                data.addProperty("eventType", "renewalServiceBinder");
                data.addProperty("eventData", "unbind");
                data.addProperty("errorMessage", exception.getMessage());
                msg.add("notificationMessage", data);
                // Uses the NotificationEngine binder directly, which is the same one
                // getNotificationServiceBinder returns.
                NotificationEngine.notificationServiceBinder.sendBroadCastMessage(msg.toString());
            }
        });
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                // Reports against activeCall, the last call created, which is null if no call has
                // been created yet.
                getCallApplicationInterface().endCallFailed(getActiveCall(), new MobileError(exception));
            }
        });
    }

    @Override
    public void unregisterSucceeded() {
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                // A successful unregistration is shown to the application as a successful end of
                // the active call.
                getCallApplicationInterface().endCallSucceeded(getActiveCall());
            }
        });
    }
}
