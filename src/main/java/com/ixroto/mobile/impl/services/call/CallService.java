package com.ixroto.mobile.impl.services.call;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Singleton call service for regular calls. It creates outgoing and join calls, and ends every
 * active call once unregistration finishes, whether it succeeded or failed.
 */
public class CallService extends CallServiceBase {
    private static final String TAG = "CallService";
    private static CallService instance = null;

    private CallService() {
        super();
    }

    /**
     * Each call is ended separately, and a failure is logged without stopping the loop. The list
     * is cleared afterwards in either case.
     */
    private void endAllCalls() {

        Iterator iterator = getActiveCalls().listIterator();
        while (iterator.hasNext()) {
            Call currentCall = (Call) iterator.next();
            try {
                currentCall.endCall();
            } catch (MobileException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "End call failure: ", e);
            }
        }

        getActiveCalls().clear();

    }

    public static CallService getInstance() {
        if (null == instance) {
            instance = new CallService();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized call service instance");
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
     * Create a call used to join two other calls
     *
     * @param call1             First CallInterface
     * @param call2             Second CallInterface
     * @param localVideoView    VideoView used to display local call video
     * @param remoteVideoView   VideoView used to display remote call video
     * @return the created JoinCall, added to the active call list
     */
    public JoinCall createJoinCall(CallInterface call1, CallInterface call2, VideoView localVideoView, VideoView remoteVideoView) {
        // Create outgoing call
        JoinCall joincall = new JoinCall(call1.getCallId(),
                call2.getCallId(),
                localVideoView,
                remoteVideoView,
                getCallApplicationInterface());
        // Add call to the list
        addCall(joincall);

        return joincall;
    }

    /**
     * Method to create an Outgoing Call, this call is created without explicit originator it uses the configured user name as an originator.
     *
     * @param terminatorAddress
     *            Address of the subscriber to whom calls needs to be made or on
     *            whom it is calling.
     * @param callApplication
     *            CallApplication listener used to receive call related call backs.
     * @return OutgoingCallInterface
     * @throws MobileException
     * @Deprecated use #createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication, OutgoingCallCreateInterface callInterface) instead.
     */
    @Override
    @Deprecated
    public OutgoingCallInterface createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication)
            throws MobileException {
        // Originator comes from Config.userName. If that is null, the overload below throws 4011.
        return createOutgoingCall(Config.userName, terminatorAddress, callApplication);
    }

    /**
     * Method to create an Outgoing Call, this call is created with the given originator and terminator.
     *
     * @param originatorAddress
     *            Address of the subscriber who needs to make the call.
     * @param terminatorAddress
     *            Address of the subscriber to whom calls needs to be made or on
     *            whom it is calling.
     * @param callApplication
     *            CallApplication listener used to receive call related call backs.
     * @return OutgoingCallInterface
     * @throws MobileException
     * @Deprecated use #createOutgoingCall(String originatorAddress, String terminatorAddress, CallApplicationListener callApplication, OutgoingCallCreateInterface callInterface) instead.
     */
    @Override
    @Deprecated
    public OutgoingCallInterface createOutgoingCall(final String originatorAddress,
                                                    final String terminatorAddress,
                                                    final CallApplicationListener callApplication)
            throws MobileException {
        if (originatorAddress == null || terminatorAddress == null || callApplication == null) {
            throw new MobileException(Constants.ErrorCodes.NULL_POINTER_FAILURE,
                    "Orginator, terminator and callApplicationListener parameters can not be null");
        }
        // Released only at the end of the task. If the task throws first, the wait runs until the
        // 10-second timeout.
        final CountDownLatch latch = new CountDownLatch(1);
        final OutgoingCallInterface[] created = new OutgoingCallInterface[1];
        try {
            threadDispatcher.dispatchTask(new Runnable() {
                @Override
                public void run() {
                    // Create outgoing call
                    OutgoingCall outgoingcall = new OutgoingCall(originatorAddress, terminatorAddress,
                            callApplication);
                    // set the call application listener
                    outgoingcall.setCallApplicationInterface(callApplication);

                    // set the caller and callee address
                    outgoingcall.setCallerAddress(originatorAddress);
                    outgoingcall.setCalleeAddress(terminatorAddress);
                    // default: voice enabled
                    outgoingcall.setVoiceEnabled(true);

                    // Add call to the list
                    addCall(outgoingcall);
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "created outgoing call for : {" + originatorAddress + "}{"
                            + terminatorAddress + "}");
                    // Return the callback to callInterface
                    created[0] = outgoingcall;

                    latch.countDown();
                }
            });
            // The await result is ignored. The holder check below decides the outcome.
            latch.await(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Timeout and interruption both end up as this 4011 error.
        OutgoingCallInterface outgoingcall = created[0];
        if (outgoingcall == null) {
            throw new MobileException(Constants.ErrorCodes.NULL_POINTER_FAILURE, "call could not be created");
        }
        return outgoingcall;
    }

    @Override
    public void createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication,
                                   OutgoingCallCreateInterface callInterface) {
        // Same default originator as the blocking overload.
        createOutgoingCall(Config.userName, terminatorAddress, callApplication, callInterface);
    }

    @Override
    public void createOutgoingCall(final String originatorAddress, final String terminatorAddress,
                                   final CallApplicationListener callApplication,
                                   final OutgoingCallCreateInterface callInterface) {
        if (callInterface == null) return; //nothing we can do if app does not provide handler
        if (originatorAddress == null || terminatorAddress == null || callApplication == null) {
            callInterface.callCreationFailed(new MobileError(Constants.ErrorCodes.NULL_POINTER_FAILURE,
                    "Orginator, terminator and callApplicationListener parameters can not be null"));
        } else {
            // Bound to the calling thread's Looper, so callCreated is posted back to the thread
            // that asked. That thread must have a Looper.
            final Handler handler = new Handler(Looper.myLooper());
            // Create outgoing call
            threadDispatcher.dispatchTask(new Runnable() {
                @Override
                public void run() {
                    // Create outgoing call
                    final OutgoingCall outgoingcall = new OutgoingCall(originatorAddress, terminatorAddress,
                            callApplication);
                    // set the call application listener
                    outgoingcall.setCallApplicationInterface(callApplication);

                    // set the caller and callee address
                    outgoingcall.setCallerAddress(originatorAddress);
                    outgoingcall.setCalleeAddress(terminatorAddress);
                    // default: voice enabled
                    outgoingcall.setVoiceEnabled(true);

                    // Add call to the list
                    addCall(outgoingcall);
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "created outgoing call for : {" + originatorAddress + "}{"
                            + terminatorAddress + "}");
                    // Return the callback to callInterface
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callInterface.callCreated(outgoingcall);
                        }
                    });
                }
            });
        }
    }

    /**
     * This service defers no registration, so binding needs no action.
     */
    @Override
    public void notificationAndroidServiceBinded() {

    }

    @Override
    public void unregisterFailed() {
        // Calls end whether unregistration failed or succeeded.
        endAllCalls();
    }

    @Override
    public void unregisterSucceeded() {
        endAllCalls();
    }
}
