package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

/**
 * This class is a base class for all call services operations
 */
abstract class Operation {

    String operationID;

    String operationDescription;

    Call call;

    /**
     * Call states in which the operation may run; each subclass fills it in its constructor. Empty
     * by default.
     */
    ArrayList<CallState.Type> allowedCallStates;

    protected Operation(Call call) {
        this.call = call;
        allowedCallStates = new ArrayList<>();
    }


    /**
     * Executor state the operation starts in unless a subclass changes it.
     */
    protected ExecutorStates initialExecutorState = ExecutorStates.EXECUTING_OPERATION;

    protected boolean cancelled = false;

    /**
     * Subclasses may override this; TransferOfferOperation raises it to 150.
     */
    protected int waitingTimeoutValue = 32;

    protected String TAG = "Operation";

    /**
     * Performs the local part of the operation and reports the result
     * through the given operation interface.
     */
    protected abstract void executeWithHandler(final OperationInterface operationInterface);

    /**
     * Subclasses implement the check; most test the current call state against allowedCallStates.
     */
    protected abstract boolean isValidOperation();

    protected abstract void sendRestToServer(final OperationInterface operationInterface);

    /**
     * Webrtc rollback operation, expects to undo after performing session operations
     * on peerconnection.
     */
    protected void webRTCRollback(WebRTCHandler webRTCHandler) {
        // Delegates the undo of local session changes to the call's WebRTC call.
        call.getWebRTCCall().rollback(webRTCHandler);
    };

    protected abstract void callFailOperationCallBack(MobileError error);



    protected abstract void callSuccessOperationCallBack();
}
