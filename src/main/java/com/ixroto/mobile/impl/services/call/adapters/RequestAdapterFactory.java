/*
 * Builds a new call request adapter each time it is asked, choosing the adapter type from
 * Config.kandyVersion; callers never share an adapter instance.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.impl.utilities.Config;

public class RequestAdapterFactory {

    public static RequestAdapter createRequestAdapter() {
        // Same choice as the registration RequestAdapterFactory: a null or "none" kandyVersion
        // selects SPiDR, any other value selects Kandy, re-made from Config on each call.
        if (Config.kandyVersion == null || Config.kandyVersion.equals("none"))
            return new SPiDRRequestAdapter();
        else
            return new KandyRequestAdapter();
    }
}
