package com.ixroto.kandy.location.country.response;

import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.response.BaseRequest;
import com.ixroto.kandy.location.country.model.CountryCodeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the country info response of the location service.
 */
public class CountryInfoResponseHandler extends BaseRequest {
	/**
	 * Creates an instance with the given listener.
	 * 
	 * @param listener
	 *            A {@link KandyCountryInfoResponseListener} to notify.
	 */
	public CountryInfoResponseHandler(KandyCountryInfoResponseListener listener) {
		// parseResponse casts the stored listener to KandyCountryInfoResponseListener, so the
		// listener passed here must be of that type.
		super(listener);
	}

	/**
	 * Parses the JSON response.
	 * 
	 * @param object
	 *            The JSON response to parse.
	 */
    @Override
	public void parseResponse(JSONObject object) {
		if (object == null) {
			// A null response is reported through notifyFailure with code 501, and
			// onRequestSuccess is not called.
			notifyFailure(501, " empty response");
		} else {
			try {
				// All three keys are required. If any is missing, the failure path with code 501
				// runs and no partial result reaches the listener.
				String countryCode = object.getString("countryCode");
				String countryNameShort = object.getString("countryNameShort");
				String countryNameLong = object.getString("countryNameLong");
				CountryCodeResponse info = new CountryCodeResponse(countryCode,
						countryNameShort, countryNameLong);
				((KandyCountryInfoResponseListener) listener)
						.onRequestSuccess(info);
			} catch (JSONException ex) {
				notifyFailure(501, ex.getLocalizedMessage());
			}
		}
	}

}
