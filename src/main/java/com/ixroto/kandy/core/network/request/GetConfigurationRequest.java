/*
 * Abstract base for the domain configuration request, tying the request to BaseRequest and
 * declaring the callback through which the domain credentials are delivered.
 */
package com.ixroto.kandy.core.network.request;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.config.model.DomainCredentials;
import com.ixroto.kandy.response.BaseRequest;

/**
 * Response of a domain configuration request; the listener gets the domain credentials.
 */
public abstract class GetConfigurationRequest extends BaseRequest {

    /**
     * Listener of a domain configuration request.
     */
    public interface GetConfigurationListener extends KandyBaseResponseListener {

        void onConfigurationReceived(DomainCredentials credentials);
    }

    /**
     * The parameter type is the base listener, so the constructor does not itself require a
     * GetConfigurationListener.
     */
    public GetConfigurationRequest(KandyBaseResponseListener listener) {
        super(listener);
    }
}
