package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

//@formatter:off

/**
 * Class containing all the necessary params to be provided to the application server
 * upon registration.
 */
public class KandyDeviceProfileParams extends JsonRequest {
    private static final String TAG = KandyDeviceProfileParams.class.getSimpleName();

    private String mDeviceName;
    private String mDeviceFamily;
    private String mDeviceDisplayName;

    /**
     *
     * @param deviceDisplayName
     *            Display Name of the device
     */
    public KandyDeviceProfileParams(String deviceDisplayName) {

        // The display name is the only value taken here. Family and name may stay null and are
        // then left out of the request.
        mDeviceDisplayName = deviceDisplayName;
    }

    /**
     *
     * Sets the Device family to pass to Rest API
     *
     * @param deviceFamily
     *            Device Family name.
     */
    public void setDeviceFamily(String deviceFamily) {

        mDeviceFamily = deviceFamily;
    }

    /**
     *
     * Sets the Device Name to pass to Rest API
     *
     * @param deviceName
     *            Device Name.
     */
    public void setDeviceName(String deviceName) {

        mDeviceName = deviceName;
    }

    /**
     * Builds the request body, the set values wrapped in "device_params"
     */
    public JSONObject toJSON() {
// @formatter:on

        JSONObject jDeviceParams = new JSONObject();
        // A key is written only when its value is non-null, so unset values are absent from the
        // body rather than sent as null. Example: with only the display name "Phone" set, the
        // result is {"device_params":{"device_display_name":"Phone"}}.
        try {
            if (null != mDeviceDisplayName) {
                jDeviceParams.put("device_display_name", mDeviceDisplayName);
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }
        try {
            if (null != mDeviceName) {
                jDeviceParams.put("device_name", mDeviceName);
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }
        try {
            if (null != mDeviceFamily) {
                jDeviceParams.put("device_family", mDeviceFamily);
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }

        // The wrapper is always returned, even when no device value is set and "device_params" is
        // empty.
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("device_params", jDeviceParams);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }

        return jParams;
    }
}
