/*
 * Parses a validation reply into the shared user and domain records and into a ValidationResponse
 * for the listener. Unlike provisioning, all six fields are required. A missing one jumps to the
 * catch and fails with code 501 and the exception text.
 */
package com.ixroto.kandy.c.c.o.parsers;

import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.BaseRequest;
import com.ixroto.kandy.c.c.o.requests.ValidationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationResponseParser extends BaseRequest {

    private static final String TAG = ValidationResponseParser.class.getSimpleName();

    public ValidationResponseParser(KandyValidationResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject result) {
        // The result holds the access token and password, so only its presence is logged
        KandyLog.d(TAG, "parseResponse: result: " + (result == null ? "null" : "received"));
        if (result == null) {
            notifyFailure(501, " empty response");
        } else {
            try {
                // All reads come before any write, so a missing key leaves the registry user and
                // domain unchanged.
                String userAccessToken = result.getString("user_access_token");
                String kandyDeviceId = result.getString("device_id");
                String fullUserId = result.getString("full_user_id");
                String userId = result.getString("user_id");
                String userPassword = result.getString("user_password");
                String domainName = result.getString("domain_name");
                // The same values go to the registry user and to the response object. The user
                // also gets the device id, which createMediaQuery later reads for its device_id
                // parameter.
                KandyUser user = KandyCore.getInstance().getRegistry().getUser();
                user.setKandyDeviceId(kandyDeviceId);
                user.setAccessToken(userAccessToken);
                user.setUserId(fullUserId);
                user.setUser(userId);
                user.setPassword(userPassword);
                KandyCore.getInstance().getRegistry().getDomain().setName(domainName);
                ValidationResponse validationResponse = new ValidationResponse();
                validationResponse.setKandyDeviceId(kandyDeviceId);
                validationResponse.setAccessToken(userAccessToken);
                validationResponse.setUserId(fullUserId);
                validationResponse.setUser(userId);
                validationResponse.setUserPassword(userPassword);
                validationResponse.setDomainName(domainName);
                ((KandyValidationResponseListener) listener).onRequestSuccess(validationResponse);
            } catch (JSONException e) {
                notifyFailure(501, e.getLocalizedMessage());
            }
        }
    }
}
