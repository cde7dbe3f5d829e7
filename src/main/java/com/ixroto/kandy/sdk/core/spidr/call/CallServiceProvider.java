/*
 * Returns the CallManager singleton typed as CallService2, so callers depend only on the service
 * interface.
 */
package com.ixroto.kandy.sdk.core.spidr.call;

import com.ixroto.kandy.call.spidr.service.impl.CallManager;
import com.ixroto.kandy.calls.service.CallService2;

/**
 * Hands out the SPiDR call service: the call manager singleton.
 */
public class CallServiceProvider {

    public static CallService2 getCallService() {
        return CallManager.getInstance();
    }
}
