/*
 * Sends the Kandy provisioning requests: domain sign-up, the validation code request,
 * validate-and-provision, user lookups and device deactivation. signUp must succeed first, because
 * it stores the domain access token that createDomainParams reads for each later domain request.
 * Replies go to the matching parser, except for signUp and getUserProvisionInfo, which read the
 * JSON in an inline BaseRequest.
 */
package com.ixroto.kandy.call.push;

import android.text.TextUtils;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUserProvisionInfo;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.c.c.o.parsers.ProvisionRequest;
import com.ixroto.kandy.c.c.o.parsers.ProvisionResponseParser;
import com.ixroto.kandy.c.c.o.parsers.ValidationResponseParser;
import com.ixroto.kandy.c.c.o.provisioning.ProvisioningService;
import com.ixroto.kandy.c.c.o.requests.DeviceRegistrationRequest;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.modules.provisioning.responses.SignUpResponse;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.platform.device.DeviceInfoProvider;
import com.ixroto.kandy.response.BaseRequest;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The Kandy provisioning requests. signUp exchanges the domain API key and secret for the domain
 * access token, which authorizes the other requests; deactivate uses the user access token.
 */
public class ProvisioningApiWrapper implements ProvisioningService {

    private static final String TAG = ProvisioningApiWrapper.class.getSimpleName();

    /** client_sw_version sent with a device registration, as in the push and analytics requests. */
    private static final int CLIENT_SW_VERSION = 399;

    /**
     * Created lazily by the synchronized getInstance; the private constructor keeps it the only
     * instance.
     */
    private static ProvisioningApiWrapper instance = null;

    private ProvisioningApiWrapper() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public static synchronized ProvisioningApiWrapper getInstance() {
        if (instance == null) {
            instance = new ProvisioningApiWrapper();
        }
        return instance;
    }

    public String getHostUrl() {
        return AnalyticsManager.getInstance().getKandyHostURL();
    }

    private String getSignUpUrl() {
        return KandyBuildConfig.version + "/domains/accesstokens";
    }

    private String getValidationCodeUrl() {
        return KandyBuildConfig.version + "/domains/users/validations";
    }

    private String getProvisionUrl() {
        return KandyBuildConfig.version + "/domains/users/provisions";
    }

    private String getUserUrl() {
        return KandyBuildConfig.version + "/domains/users/user";
    }

    private String getDeviceUrl() {
        return KandyBuildConfig.version + "/users/devices/device";
    }

    private QueryParams createDomainParams() {
        // Reads the domain token at call time, so every request carries the token from the latest
        // signUp.
        return RequestFactory.createParams(RequestFactory.getAccessToken(RequestFactory.RequestType.DOMAIN));
    }

    /**
     * The reply's domain_access_token is stored in the session domain, where the later
     * provisioning requests take it from; a reply without it fails with 501.
     */
    @Override
    public void signUp(String apiKey, String apiSecret, final ProvisionRequest provisionRequest) {
        KandyLog.d(TAG, "signUp: ");
        // The API key seeds the params in place of an access token, and the secret is added as
        // domain_api_secret.
        QueryParams params = RequestFactory.createParams(apiKey);
        params.add("domain_api_secret", apiSecret);
        HttpExecutor.get(getHostUrl(), getSignUpUrl(), params, null, new BaseRequest(provisionRequest) {
            @Override
            public void parseResponse(JSONObject result) {
                // optString with a null fallback sends a missing field, and also a null result,
                // into the same empty check as an empty string.
                String domainAccessToken = result == null ? null : result.optString("domain_access_token", null);
                if (TextUtils.isEmpty(domainAccessToken)) {
                    onFailure(501, " empty response");
                    return;
                }
                // The token is stored before the listener runs, so onSignUpSucceeded can start
                // another provisioning request right away.
                KandyCore.getInstance().getRegistry().getDomain().setAccessToken(domainAccessToken);
                // Even with a null listener, the token has already been stored.
                if (provisionRequest != null) {
                    provisionRequest.onSignUpSucceeded(new SignUpResponse(domainAccessToken));
                }
            }
        });
    }

    @Override
    public void requestCode(KandyValidationMethoud method, String destination, String twoLetterISOCountryCode,
                            String callerPhonePrefix, KandyResponseListener listener) {
        KandyLog.d(TAG, "requestCode: method: " + method);
        QueryParams params = createDomainParams();
        params.add("user_phone_number", destination);
        params.add("user_country_code", twoLetterISOCountryCode);
        params.add("validation_method", method.name().toLowerCase(Locale.US));
        // Only a null prefix is left out; an empty string is still sent, unlike session_id in the
        // login code, which uses isEmpty.
        if (callerPhonePrefix != null) {
            params.add("caller_phone_prefix", callerPhonePrefix);
        }
        HttpExecutor.post(getHostUrl(), getValidationCodeUrl(), params, null, new ResponseRequest(listener));
    }

    /**
     * Registers this device for the phone number with the validation code; the reply's
     * credentials go to the session (see ValidationResponseParser).
     */
    @Override
    public void validateAndProvision(String phoneNumber, String validationCode, String twoLetterISOCountryCode,
                                     KandyValidationResponseListener listener) {
        KandyLog.d(TAG, "validateAndProvision: ");
        DeviceInfo deviceInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
        // The code, the device description, the country and the phone number all go in the JSON
        // body, while the domain token goes in the query.
        DeviceRegistrationRequest request = new DeviceRegistrationRequest(validationCode,
                deviceInfo.getNativeDeviceId(), deviceInfo.getDeviceFamily(), deviceInfo.getDeviceName(),
                CLIENT_SW_VERSION, deviceInfo.getOsVersion(), twoLetterISOCountryCode, phoneNumber);
        HttpExecutor.post(getHostUrl(), getProvisionUrl(), createDomainParams(), request.toJSON(),
                new ValidationResponseParser(listener));
    }

    @Override
    public void getUserDetails(String userId, KandyProvsionResponseListener listener) {
        KandyLog.d(TAG, "getUserDetails: userId: " + userId);
        QueryParams params = createDomainParams();
        params.add("user_id", userId);
        HttpExecutor.get(getHostUrl(), getUserUrl(), params, null, new ProvisionResponseParser(listener));
    }

    /**
     * Deactivates the device of the user access token.
     */
    @Override
    public void deactivate(KandyResponseListener listener) {
        KandyLog.d(TAG, "deactivate: ");
        // Uses the user token, not the domain token, so the request acts on the device of the
        // current user session.
        QueryParams params = RequestFactory.createParams(RequestFactory.getAccessToken(RequestFactory.RequestType.USER));
        HttpExecutor.delete(getHostUrl(), getDeviceUrl(), params, null, new ResponseRequest(listener));
    }

    @Override
    public void getUserProvisionInfo(String twoLetterISOCountryCode, String destination,
                                     final KandyProvisionInfoResponseListener provisionInfoListener) {
        KandyLog.d(TAG, "getUserProvisionInfo: ");
        QueryParams params = createDomainParams();
        params.add("user_country_code", twoLetterISOCountryCode);
        params.add("user_phone_number", destination);
        HttpExecutor.get(getHostUrl(), getProvisionUrl(), params, null, new BaseRequest(provisionInfoListener) {
            @Override
            public void parseResponse(JSONObject result) {
                // A null reply fails with 501; any non-null object is passed to fromJSON, even one
                // that lacks the expected fields.
                if (result == null) {
                    onFailure(501, " empty response");
                    return;
                }
                KandyUserProvisionInfo provisionInfo = new KandyUserProvisionInfo();
                provisionInfo.fromJSON(result);
                // The listener is optional; the reply is parsed even without one.
                if (provisionInfoListener != null) {
                    provisionInfoListener.onRequestSuccess(provisionInfo);
                }
            }
        });
    }
}
