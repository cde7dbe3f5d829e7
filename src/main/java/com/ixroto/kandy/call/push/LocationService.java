/*
 * Reports the device's location to the server, asks a location provider for the current position,
 * and fetches country information for the mobile country code given by TelephonyHelper.
 * reportLocation checks the param fields, then the user token, then the device id, and fails the
 * listener at the first gap. Otherwise it POSTs the params JSON with device_id in the query.
 * getCountryInfo uses a domain token rather than a user token and wraps the caller's listener so
 * each result is logged before it is forwarded. getCurrentLocation simply hands the listener to
 * CurrentLocationProvider.
 */
package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.location.CurrentLocationProvider;
import com.ixroto.kandy.location.country.response.CountryInfoResponseHandler;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.telephony.TelephonyHelper;

import org.json.JSONObject;

public class LocationService implements IKandyLocationService {

	private static final String TAG = LocationService.class.getSimpleName();

	private static LocationService instance = null;

	private LocationService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	public static synchronized LocationService getInstance() {
		if (null == instance) {
			instance = new LocationService();
		}
		return instance;
	}

	public String getHostUrl() {
		return AnalyticsManager.getInstance().getKandyHostURL();
	}

	/**
	 * Both paths are the build version followed by fixed segments; unlike the conference paths,
	 * they are built without UrlBuilder.
	 */
	private String getLocationUrl() {
		return KandyBuildConfig.version + "/devices/location";
	}

	private String getCountryCodesUrl() {
		return KandyBuildConfig.version + "/domains/countrycodes";
	}

	@Override
	public void reportLocation(KandyLocationParams params, KandyResponseListener listener) {
		// The checks run in a fixed order (params, location, status, short country name, long
		// country name), and each failure reports 511. For example, params with a location but a
		// null status fail with "invalid location status", and the country names are never looked
		// at.
		if (params == null) {
			KandyLog.e(TAG, "reportLocation:  invalid location parmas");
			if (listener != null) {
				listener.onRequestFailed(511, " invalid location parmas");
			}
			return;
		} else if (params.getLocation() == null) {
			KandyLog.e(TAG, "reportLocation:  invalid location");
			if (listener != null) {
				listener.onRequestFailed(511, "invalid location");
			}
			return;
		} else if (params.getLocationStatus() == null) {
			KandyLog.e(TAG, "reportLocation:  invalid location status");
			if (listener != null) {
				listener.onRequestFailed(511, "invalid location status");
			}
			return;
		} else if (params.getCountryNameShort() == null) {
			KandyLog.e(TAG, "reportLocation:  invalid country name short");
			if (listener != null) {
				listener.onRequestFailed(511, "invalid country name short");
			}
			return;
		} else if (params.getCountryNameLong() == null) {
			KandyLog.e(TAG, "reportLocation:  invalid country name long");
			if (listener != null) {
				listener.onRequestFailed(511, "invalid country name long");
			}
			return;
		}

		// The token is fetched only once the params are complete, so bad params are reported even
		// when the user has no token.
		String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "reportLocation:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");
			}
			return;
		}

		// The device id comes from the core registry; a null id fails with 501 before anything is
		// sent.
		String kandyDeviceId = KandyCore.getInstance().getRegistry().getDevice().getKandyDeviceId();
		if (kandyDeviceId == null) {
			KandyLog.e(TAG, "reportLocation:  invalid device ID");
			if (listener != null) {
				listener.onRequestFailed(501, "invalid device ID");
			}
			return;
		}

		// Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		qp.add("device_id", kandyDeviceId);
		JSONObject body = params.toJSON();
		// The listener, even a null one, is wrapped by ResponseRequest, which delivers the server
		// result.
		HttpExecutor.post(getHostUrl(), getLocationUrl(), qp, body, new ResponseRequest(listener));
	}

	@Override
	public void getCurrentLocation(KandyCurrentLocationListener listener) throws KandyIllegalArgumentException {
		// No request is made here; any KandyIllegalArgumentException from the provider reaches the
		// caller through the throws clause.
		CurrentLocationProvider.getInstance().requestCurrentLocation(listener);
	}

	@Override
	public void getCountryInfo(final KandyCountryInfoResponseListener listener) {
		KandyLog.d(TAG, "getCountryCode: listener: " + listener);
		// Uses the DOMAIN token type, while the other requests in this file use the USER token.
		String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.DOMAIN);
		if (accessToken == null) {
			KandyLog.e(TAG, "getCountryCode:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");
			}
			return;
		}

		// Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		String mcc = TelephonyHelper.getInstance().getMobileCountryCode();
		// The MCC parameter is added only when TelephonyHelper returns a code; otherwise the
		// request goes out without it.
		if (mcc != null) {
			qp.add("MCC", mcc);
		}
		// The anonymous listener logs each outcome and forwards it only when the caller's listener
		// is non-null, so a null listener still lets the request run.
		HttpExecutor.get(getHostUrl(), getCountryCodesUrl(), qp, null,
				new CountryInfoResponseHandler(new KandyCountryInfoResponseListener() {

					@Override
					public void onRequestFailed(int responseCode, String err) {
						KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
						if (listener != null) {
							listener.onRequestFailed(responseCode, err);
						}
					}

					@Override
					public void onRequestSuccess(IKandyAreaCode response) {
						KandyLog.d(TAG, "onRequestSuccess: response: " + response);
						if (listener != null) {
							listener.onRequestSuccess(response);
						}
					}
				}));
	}


}
