/*
 * Chooses the subscription adapter from Config.kandyVersion: SPiDRRequestAdapter when it is null
 * or "none", otherwise KandyRequestAdapter.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.impl.utilities.Config;

public class RequestAdapterFactory{

    public static RequestAdapter createRequestAdapter(){
        if(Config.kandyVersion == null || Config.kandyVersion.equals("none"))
                return  new SPiDRRequestAdapter();
        else
            return new KandyRequestAdapter();
    }
}
