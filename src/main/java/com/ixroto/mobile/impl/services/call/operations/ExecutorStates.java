/*
 * Package-private, so only the operation classes in this package read or set these states.
 */
package com.ixroto.mobile.impl.services.call.operations;

/**
 * States of an OperationExecutor. IDLE means no operation is running; the others tell which step
 * of the active operation is in progress.
 */
enum ExecutorStates {
    IDLE,
    EXECUTING_OPERATION,
    CREATING_OFFER,
    SENDING_REST,
    WAITING_RESPOND_CALL_UPDATE,
    SETTING_ANSWER,
    SETTING_REMOTE_OFFER,
    PROCESSING_ROLLBACK
}
