/*
 * Turns a provisioning reply into the shared user and domain records, then hands the user to the
 * provisioning listener. A null reply or a missing user_data object fails with code 501. Every
 * other field is optional: a missing one is logged and left null. Ids, token, password and domain
 * come from the top level; phone numbers and country code come from user_data.
 */
package com.ixroto.kandy.c.c.o.parsers;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisionResponseParser extends BaseRequest {

    private static final String TAG = ProvisionResponseParser.class.getSimpleName();

    /**
     * BaseRequest keeps the listener, and parseResponse casts it back to
     * KandyProvsionResponseListener on success.
     */
    public ProvisionResponseParser(KandyProvsionResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            notifyFailure(501, " empty response");
        } else {
            JSONObject userDataJson = null;
            try {
                // getJSONObject throws when the key is missing or is not an object. The exception
                // is only logged, and the null check below then reports the failure.
                userDataJson = result.getJSONObject("user_data");
            } catch (JSONException e) {
                KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
            }
            if (userDataJson == null) {
                notifyFailure(501, " empty response");
            } else {
                // Each field gets its own try, so one missing key does not lose the others; a
                // missing value stays null and is still passed to the user below.
                String userId = null;
                try {
                    // user_id and full_user_id are read from the top-level reply, not from
                    // user_data.
                    userId = result.getString("user_id");
                } catch (JSONException e) {
                    KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
                }
                String userVirtualPhoneNumber = null;
                try {
                    userVirtualPhoneNumber = userDataJson.getString("user_virtual_phone_number");
                } catch (JSONException e) {
                    KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
                }
                String countryCode = null;
                try {
                    countryCode = userDataJson.getString("user_country_code");
                } catch (JSONException e) {
                    KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
                }
                String fullUserId = null;
                try {
                    fullUserId = result.getString("full_user_id");
                } catch (JSONException e) {
                    KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
                }
                String phoneNumber = null;
                try {
                    phoneNumber = userDataJson.getString("user_phone_number");
                } catch (JSONException e) {
                    KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
                }
                String accessToken = null;
                try {
                    accessToken = result.getString("user_access_token");
                } catch (JSONException e) {
                    KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
                }
                String domainName = null;
                try {
                    domainName = result.getString("domain_name");
                } catch (JSONException e) {
                    KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
                }
                String userPassword = null;
                try {
                    userPassword = result.getString("user_password");
                } catch (JSONException e) {
                    KandyLog.d(TAG, "parseResponse: " + e.getLocalizedMessage());
                }
                // Writes into the registry's shared user, passing null for any field that was
                // missing. full_user_id goes to setUserId and user_id goes to setUser.
                KandyUser kandyUser = KandyCore.getInstance().getRegistry().getUser();
                kandyUser.setUserId(fullUserId);
                kandyUser.setUser(userId);
                kandyUser.setPassword(userPassword);
                kandyUser.setPhoneNumber(phoneNumber);
                kandyUser.setVirtualPhoneNumber(userVirtualPhoneNumber);
                kandyUser.setAccessToken(accessToken);
                kandyUser.setCountryCode(countryCode);
                // The domain name is stored on the registry's domain before the listener is
                // called, so the listener sees the updated registry.
                KandyCore.getInstance().getRegistry().getDomain().setName(domainName);
                ((KandyProvsionResponseListener) listener).onRequestSuccess(kandyUser);
            }
        }
    }
}
