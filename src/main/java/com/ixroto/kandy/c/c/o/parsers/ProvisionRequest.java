/*
 * Base listener for the provisioning sign-up; subclasses must handle the success callback, which
 * carries the parsed sign-up response.
 */
package com.ixroto.kandy.c.c.o.parsers;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.modules.provisioning.responses.SignUpResponse;

/**
 * Listener of the provisioning sign-up, which comes before every other provisioning request.
 */
public abstract class ProvisionRequest implements KandyBaseResponseListener {

    public abstract void onSignUpSucceeded(SignUpResponse response);
}
