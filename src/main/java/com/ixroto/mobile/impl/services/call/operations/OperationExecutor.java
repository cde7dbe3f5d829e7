/*
 * Queues call operations and runs them in turn, with the head of operationExecutorQueue as the
 * active one. addOperationToQueue admits, queues or turns away a new operation, after first
 * handling end calls and glare between local and remote offers. executeOperation then takes the
 * operation through its WebRTC work and its REST request. Local offers also go through a timed
 * wait for the answer that setRemoteAnswer delivers. Most outcomes pass through
 * finishOperationWithError, which marks the operation cancelled, stops the timer, and may roll
 * back WebRTC, retry later or queue an end call. It then removes the operation and starts the next
 * one. executerState records the current phase and is also read by RemoteOfferOperation.
 */
package com.ixroto.mobile.impl.services.call.operations;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OperationExecutor {

    private static final String TAG = "OperationExecutor";

    /**
     * Phase of the active operation. A new operation is admitted at once only while this is IDLE
     * or the queue is empty.
     */
    private ExecutorStates executerState;
    /**
     * Holds the active operation at index 0 and, during glare, a remote offer waiting behind a
     * local offer. An operation stays here until clearActiveOperation removes it or an end call
     * clears the queue.
     */
    private ArrayList<Operation> operationExecutorQueue;
    /**
     * The local offer awaiting respondCallUpdate. startWaitingRespondCallUpdate sets it and
     * stopTimer clears it, so setRemoteAnswer and the timeout ignore a wait that has already
     * ended.
     */
    private Operation answerWaitingOperation;
    private Timer timer;
    /**
     * With a limit of 1, a non-IDLE state with any queued operation turns away new arrivals, apart
     * from end calls and the glare case that queues a remote offer.
     */
    private int MAX_NUMBER_OF_OPERATION = 1;

    private Call call;

    /**
     * waitingTimOut and the rollback results are handed to this dispatcher instead of running
     * directly on the Timer thread or the app thread.
     */
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();

    public OperationExecutor(Call theCall) {
        call = theCall;
        executerState = ExecutorStates.IDLE;
        operationExecutorQueue = new ArrayList<Operation>();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "operationExecutor initialized. OperationExecutor state is changed to " + executerState);
    }

    /**
     * Removing the operation resets the state to IDLE before the next queued operation starts, so
     * that operation's validity check sees IDLE.
     */
    private void clearActiveOperation(Operation theOperation) {
        // An EndCallOperation is never removed here and the state is not reset. Anything queued
        // behind it is not started from this path. Neither is it by an operation the end call
        // already cleared from the queue, which would otherwise run the end call a second time.
        if (!(theOperation instanceof EndCallOperation) && operationExecutorQueue.remove(theOperation)) {
            executerState = ExecutorStates.IDLE;
            if (operationExecutorQueue.size() > 0)
                executeNextOperation();
        }
    }


    private void executeNextOperation() {
        // With an empty queue nothing runs and the state is left as it is.
        if (operationExecutorQueue.size()==0)
            return;
        // The head is run but not removed. It stays queued as the active operation until it
        // finishes.
        Operation theOperation = operationExecutorQueue.get(0);
        executeOperation(theOperation);
    }

    private void executeOperation(final Operation theOperation) {
        LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " is being executed.");

        // An invalid operation is failed and cleared at once. This can start the next queued
        // operation before this one's failure callback is made.
        if (!theOperation.isValidOperation()) {
            //Operation is not valid for this time and must be cancelled
            notValidOperation(theOperation);
        } else {
            //Executer state is changed to initial state of operation.
            executerState = theOperation.initialExecutorState;
            theOperation.executeWithHandler(new OperationInterface() {
                @Override
                public void onFail(MobileError error) {
                    // finishOperationWithError sets cancelled, so a late callback from an
                    // operation that has already ended, for example one cancelled by glare, is
                    // ignored.
                    if (!theOperation.cancelled) {
                        finishOperationWithError(theOperation, error, true);
                        if (!isReportedByFinish(theOperation, error))
                            theOperation.callFailOperationCallBack(error);
                    }

                }

                @Override
                public void onFinish() {
                    if (!theOperation.cancelled) {
                        // The REST phase starts only after the WebRTC step has succeeded.
                        executerState = ExecutorStates.SENDING_REST;
                        theOperation.sendRestToServer(new OperationInterface() {
                            @Override
                            public void onFail(MobileError error) {
                                // With retryAfter 0 the failure is reported now. Otherwise it is
                                // not reported, because the no-rollback finish queues the
                                // operation again after retryAfter seconds; for example, 3.0 gives
                                // a retry 3000 ms later.
                                if (error.retryAfter == 0.0) {
                                    theOperation.callFailOperationCallBack(error);
                                }
                                finishOperationWithError(theOperation, error, false);
                            }

                            @Override
                            public void onFinish() {
                                if (!theOperation.cancelled) {
                                    // A local offer is not done when the REST reply arrives; it
                                    // waits for the remote answer or the timeout. Any other
                                    // operation finishes successfully here with a null error.
                                    if (theOperation instanceof LocalOfferOperation)
                                        startWaitingRespondCallUpdate(theOperation);
                                    else
                                        finishOperationWithError(theOperation, null, true);
                                }
                            }
                        });

                    }
                }
            });

        }
    }

    /**
     * Executes operation after a while
     *
     * @param theOperation operation will be executed
     * @param delay        seconds
     */
    private void executeWithDelay(final Operation theOperation, final Double delay) {
        // A zero delay means no retry, and the operation is simply dropped once the caller clears
        // it.
        if (delay.doubleValue() != 0.0) {
            LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, will be executed after " + delay + " sec");
            // new Handler() binds to the Looper of the calling thread, so this must run on a
            // thread that has one.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reset because finishOperationWithError marked it cancelled; otherwise its
                    // callbacks would be ignored on the retry. Going back through
                    // addOperationToQueue makes it face the same admission and validity checks as
                    // a new operation.
                    theOperation.cancelled = false;
                    addOperationToQueue(theOperation);
                }
            }, (long) (delay * 1000));
        }
    }

    /**
     * Finishes the operation, successfully if error is null.
     * Waiting timer is stopped
     * On error, rollback mechanism is activated if needed
     */
    private void finishOperationWithError(final Operation theOperation, final MobileError error, boolean rollbackNeeded) {
        // Marked first so that any late callback of this run is ignored. stopTimer also drops
        // answerWaitingOperation.
        theOperation.cancelled = true;
        stopTimer();

        if (error == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " finished successfully");
            // The operation is cleared before its success callback, so the next queued operation
            // may already have started when the callback is made.
            clearActiveOperation(theOperation);
            theOperation.callSuccessOperationCallBack();
        } else {
            if (rollbackNeeded) {
                LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, rolling back");
                // Session failures and transfer offers skip the WebRTC rollback and are cleared
                // and reported at once.
                if (error.getErrorCode() == Constants.ErrorCodes.SESSION_FAILED ||
                        theOperation instanceof TransferOfferOperation) {
                    clearActiveOperation(theOperation);
                    theOperation.callFailOperationCallBack(error);
                } else
                    startWebRTCRollbackProcess(theOperation, new OperationInterface() {
                                @Override
                                public void onFail(MobileError mobileError) {
                                    // A failed rollback ends the call by queuing an
                                    // EndCallOperation in the ENDED state. It runs ahead of
                                    // anything still queued.
                                    CallState theState = new CallState(CallState.Type.ENDED,
                                            "Rollback failed on " + theOperation.operationDescription,
                                            9900);
                                    EndCallOperation endCallOperation = new EndCallOperation(call, theState, false);
                                    addOperationToQueue(endCallOperation);
                                    clearActiveOperation(theOperation);
                                }

                                @Override
                                public void onFinish() {
                                    // After a successful rollback, REQUEST_PENDING or 49 with a
                                    // positive retryAfter is retried after that many seconds
                                    // without being reported. With retryAfter 0 or less it is
                                    // reported instead. Any other code is left for the caller to
                                    // report.
                                    if(error.getErrorCode() == Constants.ErrorCodes.REQUEST_PENDING || error.getErrorCode()==49){
                                        if(error.retryAfter>0) {
                                            executeWithDelay(theOperation, error.retryAfter);
                                        }
                                        else
                                            theOperation.callFailOperationCallBack(error);
                                    }
                                    clearActiveOperation(theOperation);
                                }
                            }
                    );
            } else {
                LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, no need to rollback");
                // A failure without rollback is retried after retryAfter seconds when that value
                // is non-zero. The caller decides whether to report it.
                executeWithDelay(theOperation, error.retryAfter);
                clearActiveOperation(theOperation);
            }

        }
    }

    /**
     * With a rollback, finishOperationWithError reports errors 4015, 491 and 49 and the failures of
     * transfer offers itself, if at all; its callers report every other failure.
     */
    private static boolean isReportedByFinish(Operation theOperation, MobileError error) {
        // For example, a REQUEST_PENDING failure from executeWithHandler gives true, so
        // executeOperation stays silent and lets the rollback path retry or report it.
        int code = error.getErrorCode();
        return code == Constants.ErrorCodes.SESSION_FAILED || theOperation instanceof TransferOfferOperation
                || code == Constants.ErrorCodes.REQUEST_PENDING || code == 49;
    }

    private void notValidOperation(final Operation theOperation) {
        // Finishes the operation without rollback, then reports the validity failure. An end call
        // turned away by addOperationToQueue was never queued, so the clear removes nothing.
        MobileError theError = new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, "Operation is not valid.");
        LogManager.log(Constants.LogLevel.ERROR, TAG, theOperation.operationDescription + " " + theError.getErrorMessage());
        finishOperationWithError(theOperation, theError, false);
        theOperation.callFailOperationCallBack(theError);

    }

    /**
     * Sets the executer to waiting for respondCallUpdate state.
     * If there is no response in time, the operation expires.
     */
    private void startWaitingRespondCallUpdate(final Operation theOperation) {
        // Skipped if the operation has already finished, for example when a glare cancellation hit
        // it during its REST request.
        if (!theOperation.cancelled) {
            executerState = ExecutorStates.WAITING_RESPOND_CALL_UPDATE;
            LogManager.log(Constants.LogLevel.INFO, TAG, "Waiting for respondCallUpdate ");
            answerWaitingOperation = theOperation;
            timer = new Timer();
            // waitingTimeoutValue is in seconds, so 30 becomes a 30000 ms delay. The expiry is
            // passed to threadDispatcher rather than handled on the Timer thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    threadDispatcher.dispatchTask(new Runnable() {
                        @Override
                        public void run() {
                            waitingTimOut();
                        }
                    });
                }
            }, theOperation.waitingTimeoutValue * 1000);
        }
    }

    private void startWebRTCRollbackProcess(final Operation theOperation, final OperationInterface rollbackInterface) {
        // If the call has already ended there is nothing to roll back. onFinish then runs at once
        // on the current thread, and the state is not set to PROCESSING_ROLLBACK.
        if(call.getCallState().getType() == CallState.Type.ENDED)
            rollbackInterface.onFinish();
        else {
        executerState = ExecutorStates.PROCESSING_ROLLBACK;
        // Both rollback results are passed back through threadDispatcher.
        ThreadManager.getInstance().dispatchToApp(new Runnable() {
            @Override
            public void run() {
                //WebRTC rollback is run on the app thread
                theOperation.webRTCRollback(new WebRTCHandler() {
                    @Override
                    public void onFail(final MobileError error) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "WebRTC rollback failed. Error: " + error.getErrorMessage());
                        threadDispatcher.dispatchTask(new Runnable() {
                            @Override
                            public void run() {
                                rollbackInterface.onFail(error);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String sdp) {
                        threadDispatcher.dispatchTask(new Runnable() {
                            @Override
                            public void run() {
                                rollbackInterface.onFinish();
                            }
                        });
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "Webrtc rollback operation is completed.");
                    }
                });

            }
        });
        }
    }


    /**
     * Stops the waiting timer and clears the operation waiting for an answer.
     */
    private void stopTimer() {
        // Timer.cancel does not recall a task already handed to the dispatcher. Clearing
        // answerWaitingOperation makes such a late waitingTimOut return without effect.
        if (timer != null)
            timer.cancel();
        timer = null;
        answerWaitingOperation = null;
    }


    /**
     * Called when no respondCallUpdate is received in time.
     * Waiting operation fails.
     */
    private void waitingTimOut() {
        if (answerWaitingOperation == null) {
            stopTimer();
            return;
        } else {
            MobileError theError = new MobileError(Constants.ErrorCodes.PROCESS_FAILURE, "Operation did not get response.");
            // Kept in a local because finishOperationWithError calls stopTimer, which nulls
            // answerWaitingOperation before the fail callback is made.
            final Operation theOperation = answerWaitingOperation;
            // A transfer offer that times out is reported, and then the whole call is ended. A
            // failure of endCall is only printed.
            if(answerWaitingOperation instanceof TransferOfferOperation){
                theOperation.callFailOperationCallBack(theError);
                try {
                    call.endCall();
                } catch (MobileException e) {
                    e.printStackTrace();
                }
            }
            else {
                finishOperationWithError(answerWaitingOperation, theError, true);
                theOperation.callFailOperationCallBack(theError);
            }

        }
    }

    public void addOperationToQueue(final Operation theOperation) {

        // An end call goes ahead of everything else. If it is valid, the queue is emptied and the
        // state forced to IDLE so it runs at once, and the discarded operations get no callback
        // from this path.
        if (theOperation instanceof EndCallOperation) {
            if (!theOperation.isValidOperation()) {
                notValidOperation(theOperation);
                return;
            }
            operationExecutorQueue.clear();
            executerState = ExecutorStates.IDLE;
        }
        final Operation operationInQueue = operationExecutorQueue.size() > 0 ? operationExecutorQueue.get(0) : null;
        // Glare: a remote offer arrives while a local offer is the active operation.
        if (operationInQueue != null && operationInQueue instanceof LocalOfferOperation
                && theOperation instanceof RemoteOfferOperation) {

            if (executerState == ExecutorStates.SETTING_ANSWER) {
                operationExecutorQueue.add(theOperation);
                return; //Remote offer is added to queue but local offer will be first completed.
            }

            LogManager.log(Constants.LogLevel.INFO, TAG, "Local offer cancelled");
            MobileError theError = new MobileError(Constants.ErrorCodes.REQUEST_PENDING, "Request is pending, so it is cancelled.");
            // The cancellation is reported only while the local offer is still being created.
            // Finishing without rollback clears the local offer and sets IDLE, so the remote offer
            // is admitted below.
            if (executerState == ExecutorStates.CREATING_OFFER)
                operationInQueue.callFailOperationCallBack(theError);
            finishOperationWithError(operationInQueue, theError, false);
            answerWaitingOperation = null;
        }


        // Example: in SENDING_REST with one queued operation, 1 >= 1, so the new operation is not
        // queued.
        if (executerState != ExecutorStates.IDLE && operationExecutorQueue.size() >= MAX_NUMBER_OF_OPERATION) {

            if (theOperation instanceof LocalOfferOperation) {
                MobileError theError = new MobileError(10, "Another operation is in progress.");
                theOperation.callFailOperationCallBack(
                        operationInQueue instanceof RemoteOfferOperation ?
                                new MobileError(Constants.ErrorCodes.REQUEST_PENDING, "Another remote offer operation is in progress.")
                                : theError);
                LogManager.log(Constants.LogLevel.ERROR, TAG,
                        theOperation.operationDescription + " failed , Another operation is in progress.");

            } else if (theOperation instanceof RemoteOfferOperation) {
                // A remote offer with the same notificationID as the queued remote offer is
                // dropped without any reply. Any other remote offer is rejected on the server.
                if (operationInQueue == null || !(operationInQueue instanceof RemoteOfferOperation) || !((RemoteOfferOperation) operationInQueue).notificationID.equals(((RemoteOfferOperation) theOperation).notificationID)) {
                    ((RemoteOfferOperation) theOperation).sendRejectRequestToServer();
                }
            }
            // Operations of other types are neither queued nor reported.
            return;
        } else {
            // Reached when the state is IDLE or the queue is empty. The operation is appended and
            // the head is executed, and that head is the new operation when the queue was empty.
            operationExecutorQueue.add(theOperation);
            executeNextOperation();
        }


    }

    /**
     * Ends the operation awaiting respondCallUpdate from outside. A null error finishes it
     * successfully, and any other error rolls it back and fails it. Does nothing when no operation
     * is waiting.
     */
    public void finishOperationWithError(MobileError error) {
        if (answerWaitingOperation != null) {
            Operation theOperation = answerWaitingOperation;
            finishOperationWithError(answerWaitingOperation, error, true);
            // Skipping the failures reported inside finishOperationWithError avoids a second
            // callback.
            if(error != null && !isReportedByFinish(theOperation, error))
            theOperation.callFailOperationCallBack(error);
        }
    }

    /**
     * Read by RemoteOfferOperation.isValidOperation.
     */
    public ExecutorStates getExecuterState() {
        return executerState;
    }

    public void setRemoteAnswer(String remoteSDP) {
        // Ignored when no operation is waiting, for example after a timeout or a second answer,
        // because stopTimer has cleared answerWaitingOperation.
        if (answerWaitingOperation != null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "RespondCallUpdate is received");
            // Only local offers are ever stored in answerWaitingOperation, so this cast holds.
            final LocalOfferOperation theOperation = (LocalOfferOperation) answerWaitingOperation;
            stopTimer();
            // The timer is stopped first so the timeout cannot fire while the answer is applied.
            // SETTING_ANSWER makes addOperationToQueue queue an arriving remote offer behind this
            // one instead of cancelling it.
            executerState = ExecutorStates.SETTING_ANSWER;
            theOperation.setIncomingAnswer(remoteSDP, new WebRTCHandler() {
                @Override
                public void onFail(MobileError error) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "setting incoming answer process can not be completed. Error: " + error.getErrorMessage());
                    finishOperationWithError(theOperation, error, true);
                    theOperation.callFailOperationCallBack(error);
                }

                @Override
                public void onSuccess(String sdp) {
                    finishOperationWithError(theOperation, null, true);

                }
            });
        }
    }


}
