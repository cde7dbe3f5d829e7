/*
 * Converts a device-list response into device profiles and passes them to the listener given at
 * construction. A null response or a missing devices array goes to the inherited onFailure with
 * code 501. Otherwise each array element is read on its own. Elements that are not JSON objects
 * are skipped, while an object missing id or displayName still yields a profile with that field
 * null. The success list can therefore be shorter than the array, or empty.
 */
package com.ixroto.kandy.profile.response;

import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.profile.model.DeviceProfile;
import com.ixroto.kandy.response.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProfileResponseParser extends BaseRequest {

    private static final String LOG_TAG = DeviceProfileResponseParser.class.getSimpleName();

    public DeviceProfileResponseParser(KandyDeviceProfileResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject response) {

        if (response == null) {
            onFailure(501, " empty response");
            return;
        }

        JSONArray devicesJSONArray = null;
        try {
            devicesJSONArray = response.getJSONArray("devices");
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        if (devicesJSONArray == null) {
            onFailure(501, " empty response");
            return;
        }

        // Sized to the array length as an upper bound, since skipped elements add nothing.
        ArrayList<IKandyDeviceProfile> deviceProfiles = new ArrayList<>(devicesJSONArray.length());

        for (int i = 0; i < devicesJSONArray.length(); i++) {
            JSONObject deviceJSONObj = null;
            try {
                deviceJSONObj = devicesJSONArray.getJSONObject(i);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
            }

            if (deviceJSONObj == null) {
                KandyLog.w(LOG_TAG, "parseResponse: deviceJSONObj is null");
                continue;
            }

            String kandyDeviceID = null;
            try {
                // getString throws on a missing key, which leaves the id null instead of dropping
                // the device. For example, {"displayName":"Phone"} gives a profile whose id is
                // null.
                kandyDeviceID = deviceJSONObj.getString("id");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
            }

            String deviceDisplayName = null;
            try {
                deviceDisplayName = deviceJSONObj.getString("displayName");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
            }

            DeviceProfile deviceProfile = new DeviceProfile();
            deviceProfile.setKandyDeviceId(kandyDeviceID);
            deviceProfile.setDeviceDisplayName(deviceDisplayName);

            deviceProfiles.add(deviceProfile);
        }

        ((KandyDeviceProfileResponseListener) listener).onRequestSuccess(deviceProfiles);
    }
}
