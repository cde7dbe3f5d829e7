/*
 * Builds the JSON body for device registration: the validation code from the parent, plus device
 * details and the user's phone number and country code. toJSON adds seven fields to the parent's
 * object, or returns null when building it fails.
 */
package com.ixroto.kandy.c.c.o.requests;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationRequest extends ValidationCodeRequest {

    private static final String TAG = DeviceRegistrationRequest.class.getSimpleName();


    private String deviceFamily;
    private String deviceName;
    private int clientSwVersion;
    private String deviceOsVersion;
    private String deviceNativeId;
    private String countryCode;
    private String phoneNumber;

    public DeviceRegistrationRequest(String validationCode, String deviceNativeId, String deviceFamily,
                                     String deviceName, int clientSwVersion, String deviceOsVersion,
                                        String countryCode, String userPhoneNumber) {
        super(validationCode);
        this.deviceNativeId = deviceNativeId;
        this.deviceFamily = deviceFamily;
        this.deviceName = deviceName;
        this.deviceOsVersion = deviceOsVersion;
        this.clientSwVersion = clientSwVersion;
        this.countryCode = countryCode;
        this.phoneNumber = userPhoneNumber;
    }

    @Override
    public JSONObject toJSON() {
        // Starts from the parent's object, so validation_code is sent along with the device
        // fields.
        JSONObject result = super.toJSON();
        try {
            result.put("device_native_id", deviceNativeId);
            result.put("device_family", deviceFamily);
            result.put("device_name", deviceName);
            result.put("device_os_version", deviceOsVersion);
            // client_sw_version is written as a JSON number and the other fields as strings. A
            // null string is left out, since put with a null value removes the key.
            result.put("client_sw_version", clientSwVersion);
            result.put("user_country_code", countryCode);
            result.put("user_phone_number", phoneNumber);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            // On a JSONException the whole body becomes null instead of a partly filled object, so
            // callers must handle a null result.
            result = null;
        }
        return result;
    }
}
