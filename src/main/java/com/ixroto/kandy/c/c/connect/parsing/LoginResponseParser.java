package com.ixroto.kandy.c.c.connect.parsing;

import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.config.model.ClientSettings;
import com.ixroto.kandy.config.model.KandyFeatureFlags;
import com.ixroto.kandy.config.model.LoginConfiguration;
import com.ixroto.kandy.config.model.SpidrConfiguration;
import com.ixroto.kandy.response.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for parsing login response info from the server.
 * 
 */
public class LoginResponseParser extends BaseRequest {

    private final static String TAG = LoginResponseParser.class.getSimpleName();
    
	/**
	 * The callback must be a LoginResponseCallback, since parseResponse casts it to one on
	 * success.
	 */
	public LoginResponseParser(final LoginResponseCallback callback) {
		super(callback);
	}
	

    /**
     * Converts a JSON object that has credentials from login received from the server.
     * 
     * @param data - the jsonObject received as a response from the server on login
     * @return - the {@link KandyDomain} object changed from the JSON object
     */
    public static KandyDomain parseDomain(JSONObject data) {

        KandyLog.d(TAG, "parseDomainData: data present: " + (data != null));

        KandyDomain domain = null;
        if (data == null) {
            KandyLog.w(TAG, "parseDomainData:  empty data");
            return domain;
        }

        // From here a domain is always returned; each field is read on its own, and a missing key
        // is logged and leaves that field unset.
        domain = new KandyDomain();

        try {
            domain.setName(data.getString("domain_name"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseDomainData:  " + e.getLocalizedMessage());
        }

        try {
            domain.setAccessToken(data.getString("domain_access_token"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseDomainData:  " + e.getLocalizedMessage());
        }

        try {
            JSONArray certificatesThumbprintArray = data.getJSONArray("trusted_certificate_thumbprints");
            // Thumbprints go straight into the global settings, and only when the array is
            // non-empty; a missing or empty array leaves thumbprints stored earlier as they were.
            if (certificatesThumbprintArray != null && certificatesThumbprintArray.length() > 0) {
                KandyCore.getInstance().getSettingsManager().setTrustedCertificateThumbprints(certificatesThumbprintArray);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseDomainData:  " + e.getLocalizedMessage());

        }

        return domain;
    }
    
    
	 /**
     * Converts a JSON object of responses filled with credentials from login received from the server.
     * 
     * @param data - the jsonObject received as a response from the server on login
     * @return - the {@link KandyUser} object changed from the response
     */
    public static KandyUser parseUser(JSONObject data) {

        KandyLog.d(TAG, "parseUserData: data present: " + (data != null));

        KandyUser user = null;
        if (data == null) {
            KandyLog.w(TAG, "parseUserData:  empty data");
            return user;
        }

        // Same rule as parseDomain: non-null data always gives a user, with missing keys left
        // unset.
        user = new KandyUser();

        try {
            user.setKandyDeviceId(data.getString("device_id"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }

        try {
            user.setAccessToken(data.getString("user_access_token"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());

        }

        try {
            // The names cross: "user_id" goes to setUser and "full_user_id" to setUserId.
            user.setUser(data.getString("user_id"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }

        try {
            user.setUserId(data.getString("full_user_id"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }


        try {
            user.setPassword(data.getString("user_password"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }

        return user;
    }

	
	/**
	 * Converts the login response into a {@link LoginConfiguration} and passes it to the callback,
	 * with the possibility of the {@link KandyDomain} and {@link KandyUser} being incomplete.
	 */
	@Override
	public void parseResponse(JSONObject result) {
        KandyLog.d(TAG, "parseResponse: result present: " + (result != null));

        if (result == null) {
            // 501 is the code reported for a missing response; no configuration is delivered.
            notifyError(501, " empty response");
            return;
        }

        // set the server timestamp in client's data
        try {
            // Stored before anything else is parsed; a missing timestamp is logged and does not
            // stop the login.
            long serverTimestamp = result.getLong("server_timestamp");
            KandyCore.getInstance().getRegistry().setServerTimestamp(serverTimestamp);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        // get the domain info
        KandyDomain domain = parseDomain(result);

        // get the user info
        KandyUser user = parseUser(result);

        // get the spidr configuration
        SpidrConfiguration spidrConfiguration = ConfigurationResponseParser.parseSpidrConfiguration(result);

        // get kandy configuration
        KandyFeatureFlags featureFlags = ConfigurationResponseParser.parseKandyConfiguration(result);

        // get web socket configuration
        ClientSettings settings = WebSocketConfigParser.parseWebSocketConfiguration(result);

        // Domain and user are never null here because result is non-null; settings is null when
        // push_configuration is missing or is not an object.
        LoginConfiguration configuration = new LoginConfiguration();
        configuration.setDomain(domain);
        configuration.setUser(user);
        configuration.setSpidrConfiguration(spidrConfiguration);
        configuration.setFeatureFlags(featureFlags);
        configuration.setSettings(settings);
        // The raw response is kept alongside the parsed parts.
        configuration.setJson(result);

        ((LoginResponseCallback) listener).onConfigurationReceived(configuration);
		
	}


	
}
