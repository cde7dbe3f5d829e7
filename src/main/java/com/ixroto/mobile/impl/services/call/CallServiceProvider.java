/*
 * Returns the call service matching the login type held in Config, looked up anew on every
 * request, so callers should not keep the result across a login change.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * Picks the call service that owns the calls of the current login: CallMeService for anonymous
 * logins, CallService for all others. Both are singletons, so the same instance comes back each
 * time.
 */
public class CallServiceProvider {

    private CallServiceProvider() {
    }

    public static CallServiceBase createCallService() {
        // Config.loginType is read on each call, so after it changes the next lookup returns the
        // other service.
        if (Config.loginType == Constants.LoginType.ANONYMOUS) {
            return CallMeService.getInstance();
        }
        return CallService.getInstance();
    }
}
