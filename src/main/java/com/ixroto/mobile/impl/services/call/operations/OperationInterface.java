/*
 * Package-private callback through which one operation step reports its outcome to the code
 * driving the operation.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Result of one step of an operation: onFinish when the step succeeded, onFail with the error
 * otherwise.
 */
interface OperationInterface {

    void onFail(MobileError error);

    void onFinish();
}
