/*
 * Turns the push_configuration object of a server JSON response into ClientSettings. The static
 * parseWebSocketConfiguration does the work and can be called without an instance. parseResponse
 * wraps it for the request pipeline and reports errors and the result to the listener held by the
 * base class, when one is present.
 */
package com.ixroto.kandy.c.c.connect.parsing;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.model.ClientSettings;
import com.ixroto.kandy.response.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for parsing the web socket (push) configuration.
 * 
 */
public class WebSocketConfigParser extends BaseRequest {

    private final static String TAG = WebSocketConfigParser.class.getSimpleName();
    
	
	/**
	 * Constructs a new WebSocketConfigParser with no callback
	 */
	protected WebSocketConfigParser() {
		// No callback is passed, so listener is null and parseResponse reports nothing for
		// instances built this way.
		super(null);
	}

    public static ClientSettings parseWebSocketConfiguration(JSONObject data) {

        KandyLog.d(TAG, "parseKandyWebSocketConfiguration: data present: " + (data != null));

        ClientSettings settings = null;
        if (data == null) {
            KandyLog.w(TAG, "parseKandyWebSocketConfiguration:  empty data");
            return settings;
        }

        // A missing push_configuration gives null rather than an empty ClientSettings. A null
        // result therefore means the whole block was absent or could not be read.
        if (!data.has("push_configuration")) {
            KandyLog.e(TAG, "parseResponse:  missing push_configuration in JSON response");
            return settings;
        }

        JSONObject pushConfigs = null;
        try {
            // has() is also true when the key holds a value that is not an object, such as a
            // string or JSON null. getJSONObject then throws, and that case also returns null.
            pushConfigs = data.getJSONObject("push_configuration");
        } catch (JSONException e) {
            KandyLog.e(TAG, "parseResponse:  missing push_configuration in JSON response");
            return settings;
        }

        settings = new ClientSettings();

        // Each field is read in its own try, so one missing or mistyped field skips only that
        // setter. For example, a block with only is_enabled and data_server_port yields settings
        // with just those two set. org.json getInt also accepts numeric strings such as "443".
        try {
            settings.setEnabled(pushConfigs.getBoolean("is_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            settings.setDataServerUrl(pushConfigs.getString("data_server_url"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            settings.setDataServerPort(pushConfigs.getInt("data_server_port"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            settings.setKeepAliveIntervalMax(pushConfigs.getInt("keep_alive_interval_max"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            settings.setKeepAliveIntervalMin(pushConfigs.getInt("keep_alive_interval_min"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            settings.setReconnectionIntervalMax(pushConfigs.getInt("reconnection_interval_max"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            settings.setReconnectionIntervalMin(pushConfigs.getInt("reconnection_interval_min"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            settings.setSecure(pushConfigs.getBoolean("is_secure"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        return settings;
    }

	/**
	 * Parses the web socket configuration and passes the result to the callback, if any.
	 */
	@Override
	public void parseResponse(JSONObject data) {
		
		// A null response is reported as error 501, and nothing else is delivered.
		if (data == null) {
			KandyLog.e(TAG, "parseResponse:  empty response");
			if (listener != null)
				notifyError(501, " empty response");
			return;
		}
		
		ClientSettings result = parseWebSocketConfiguration(data);
		
		if (result == null) {
			KandyLog.e(TAG, "parseResponse:  missing essential data in JSON response");
			if (listener != null)
				notifyError(501, " missing essential data in JSON response");
		}
		
		if (listener != null)
			((WebSocketConfigCallback) listener).onWebSocketConfigurationReceived(result);

		
	}

}
