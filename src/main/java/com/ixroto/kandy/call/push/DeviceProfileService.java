/*
 * Writes this device's profile to the server and reads back the list of the user's devices.
 * updateDeviceProfile checks the params, the user access token and the registered device id in
 * that order. It then fills the params with the device name and family from DeviceInfoProvider and
 * PUTs their JSON to the device path. getUserDeviceProfiles GETs the devices path with only the
 * token in the query. Both run on a lazily created singleton and use the host URL from
 * AnalyticsManager.
 */
package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.profile.response.DeviceProfileResponseParser;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.platform.device.DeviceInfoProvider;

import org.json.JSONObject;

public class DeviceProfileService implements IKandyProfileService {

	private static final String TAG = DeviceProfileService.class.getSimpleName();

	private static DeviceProfileService instance = null;

	private DeviceProfileService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	public static synchronized DeviceProfileService getInstance() {
		if (null == instance) {
			instance = new DeviceProfileService();
		}
		return instance;
	}

	public String getHostUrl() {
		return AnalyticsManager.getInstance().getKandyHostURL();
	}

	// The user devices URL part
	private String getUserDevicesUrl() {
		// Built from KandyBuildConfig.version plus fixed segments; getDeviceUrl appends "/device"
		// to this path.
		return KandyBuildConfig.version + "/users/devices";
	}

	private String getUserDevicesUrlString() {
		return getUserDevicesUrl();
	}

	private String getDeviceUrl() {
		return getUserDevicesUrl() + "/device";
	}

	@Override
	public void updateDeviceProfile(KandyDeviceProfileParams params, KandyResponseListener listener) {
		// The params are checked before the token, so null params fail with 501 even when no token
		// exists.
		if (params == null) {
			KandyLog.e(TAG, "updateDeviceProfile:  invalid KandyDeviceProfileParams");
			if (listener != null) {
				listener.onRequestFailed(501, "invalid KandyDeviceProfileParams");
			}
			return;
		}

		String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "updateDeviceProfile:  invalid device ID");
			if (listener != null) {
				// At this point the token is always null, so string concatenation makes the
				// message end in "null".
				listener.onRequestFailed(510, "invalid access token: " + accessToken);
			}
			return;
		}

		// The device id comes from the core registry; if it is null the call fails with 501 and
		// sends nothing.
		String kandyDeviceId = KandyCore.getInstance().getRegistry().getDevice().getKandyDeviceId();
		if (kandyDeviceId == null) {
			KandyLog.e(TAG, "updateDeviceProfile:  invalid device ID");
			if (listener != null) {
				listener.onRequestFailed(501, "invalid device ID");
			}
			return;
		}

		// Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		qp.add("device_id", kandyDeviceId);
		DeviceInfo deviceInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
		// These setters change the caller's params object, replacing any name or family the caller
		// set before the body is serialized.
		params.setDeviceName(deviceInfo.getDeviceName());
		params.setDeviceFamily(deviceInfo.getDeviceFamily());
		JSONObject body = params.toJSON();
		// PUT, with device_id in the query and the profile JSON as the body.
		HttpExecutor.put(getHostUrl(), getDeviceUrl(), qp, body, new ResponseRequest(listener));
	}

	@Override
	public void getUserDeviceProfiles(KandyDeviceProfileResponseListener listener) {
		String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
		if (accessToken == null) {
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token: " + accessToken);
			}
			return;
		}

		// Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		// GET with no body; DeviceProfileResponseParser turns the reply into the device profiles
		// handed to the listener.
		HttpExecutor.get(getHostUrl(), getUserDevicesUrlString(), qp, null,
                new DeviceProfileResponseParser(listener));
	}

}
