package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provisioning state read from a server response that has two sections, registration_data and
 * provision_data. Until fromJSON fills them in, the counters are 0, the flags are false and the
 * strings and objects are null.
 */
public class KandyUserProvisionInfo {

    private static final String TAG = KandyUserProvisionInfo.class.getSimpleName();

    private int mRegDevicesNumber = 0;

    private int mRegDevicesMax = 0;

    private boolean isRegistered = false;

    private boolean isAllowRegistration = false;

    private String mRegistrationTimestamp;

    private long mRegistrationTimestampMillis;

    private String mUserId;

    private boolean isProvisioned = false;

    private String mProvisionTimestamp;

    private long mProvisionTimestampMillis;

    private String mDeprovisionTimestamp;

    private long mDeprovisionTimestampMillis;

    private String mModifyProvisionTimestamp;

    private long mModifyProvisionTimestampMillis;

    private boolean isProvisionRegistered = false;

    private String mFirstRegistrationTimestamp;

    private long mFirstRegistrationTimestampMillis;

    private String mDeactivateTimestamp;

    private long mDeactivateTimestampMillis;

    private String mLastRegisteredDeviceName;

    private JSONObject mUserData;

    private JSONObject mProvisionData;

    /**
     * @hide
     * @param json
     */
    public void fromJSON(JSONObject json) {

        // fromJSON does not reset anything first. Any key that is missing keeps the value from an
        // earlier call. A null json throws NullPointerException at the first lookup, because only
        // JSONException is caught.
        KandyLog.d(TAG, "fromJSON: json: " + json);
        JSONObject regData = null;
        JSONObject provisionData = null;

        try {
            // If "registration_data" is missing, all six registration fields keep their current
            // values, and parsing moves on to provision_data.
            regData = json.getJSONObject("registration_data");
        } catch (JSONException e) {
            KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
        }

        if (regData != null) {
            try {
                // This is read from registration_data. The same key inside provision_data sets the
                // separate isProvisionRegistered flag further down.
                isRegistered = regData.getBoolean("is_registered");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mRegistrationTimestamp = regData.getString("registration_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mRegistrationTimestampMillis = regData.getLong("registration_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                // If either count is missing, it stays 0 on a fresh object.
                mRegDevicesNumber = regData.getInt("number_of_registered_devices");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mRegDevicesMax = regData.getInt("maximum_allowed_registered_devices");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                isAllowRegistration = regData.getBoolean("allow_registration");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            // If "provision_data" is missing, every field from the user ID onward keeps its
            // current value.
            provisionData = json.getJSONObject("provision_data");
        } catch (JSONException e) {
            KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
        }

        if (provisionData != null) {
            try {
                mUserId = provisionData.getString("user_id");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                isProvisioned = provisionData.getBoolean("is_provisioned");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mProvisionTimestamp = provisionData.getString("provision_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mModifyProvisionTimestamp = provisionData.getString("modify_provision_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mDeprovisionTimestamp = provisionData.getString("deprovision_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                // Each timestamp is sent both as a string and as a separate millis value, and the
                // two are parsed independently. One of them can therefore be set while the other
                // stays null or 0.
                mProvisionTimestampMillis = provisionData.getLong("provision_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mModifyProvisionTimestampMillis = provisionData.getLong("modify_provision_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mDeprovisionTimestampMillis = provisionData.getLong("deprovision_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                isProvisionRegistered = provisionData.getBoolean("is_registered");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mFirstRegistrationTimestamp = provisionData.getString("first_registration_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mFirstRegistrationTimestampMillis = provisionData.getLong("first_registration_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mDeactivateTimestamp = provisionData.getString("deactivate_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mDeactivateTimestampMillis = provisionData.getLong("deactivate_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mLastRegisteredDeviceName = provisionData.getString("last_registered_device_name");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mUserData = provisionData.getJSONObject("user_data");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                // This reads a nested "provision_data" object found inside the outer
                // provision_data section. getAditionalData returns this nested object, not the
                // section itself.
                mProvisionData = provisionData.getJSONObject("provision_data");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * @return JSON object with the provision data.
     */
    public JSONObject getAditionalData() {
        // Returns only the nested provision_data object. It is null if the object was absent or
        // could not be parsed.
        return mProvisionData;
    }

    /**
     * @return Time stamp of when the provisioning record is set to be deactivated.
     */
    public String getDeactivateTimestamp() {
        return mDeactivateTimestamp;
    }

    /**
     * @return Number of milliseconds since January 1, 1970, 00:00:00 GMT.
     */
    public long getDeactivateTimestampMillis() {
        return mDeactivateTimestampMillis;
    }

    /**
     * @return Time stamp of when user was marked for de-provisioning.
     */
    public String getDeprovisionTimestamp() {
        return mDeprovisionTimestamp;
    }

    /**
     * @return Number of milliseconds since January 1, 1970, 00:00:00 GMT of when the user was marked for de-provisioning.
     */
    public long getDeprovisionTimestampMillis() {
        return mDeprovisionTimestampMillis;
    }

    /**
     * @return Time stamp of when the user first registered.
     */
    public String getFirstRegistrationTimestamp() {
        return mFirstRegistrationTimestamp;
    }

    /**
     * @return Number of milliseconds since January 1, 1970, 00:00:00 GMT of when the user first registered.
     */
    public long getFirstRegistrationTimestampMillis() {
        return mFirstRegistrationTimestampMillis;
    }

    /**
     * @return The name of the last registered device.
     */
    public String getLastRegisteredDeviceName() {
        return mLastRegisteredDeviceName;
    }

    /**
     * @return Number of maximum registrations allowed for user.
     */
    public int getMaxNumberOfRegisteredDevices() {
        return mRegDevicesMax;
    }

    /**
     * @return Time stamp of when the provision data was last modified.
     */
    public String getModifyProvisionTimestamp() {
        return mModifyProvisionTimestamp;
    }

    /**
     * @return Number of milliseconds since January 1, 1970, 00:00:00 GMT when the provision data was last modified.
     */
    public long getModifyProvisionTimestampMillis() {
        return mModifyProvisionTimestampMillis;
    }

    /**
     * @return Number of current user registrations.
     */
    public int getNumberOfRegisteredDevices() {
        return mRegDevicesNumber;
    }

    /**
     * @return Time stamp of when the user was provisioned.
     */
    public String getProvisionTimestamp() {
        return mProvisionTimestamp;
    }

    /**
     * @return Number of milliseconds since January 1, 1970, 00:00:00 GMT of when the user was provisioned
     */
    public long getProvisionTimestampMillis() {
        return mProvisionTimestampMillis;
    }

    /**
     * @return Registration time stamp of a registered account.
     */
    public String getRegistrationTimestamp() {
        return mRegistrationTimestamp;
    }

    /**
     * @return Registration time in milliseconds since January 1, 1970, 00:00:00 GMT.
     */
    public long getRegistrationTimestampMillis() {
        return mRegistrationTimestampMillis;
    }

    /**
     * @return JSON object with the user data.
     */
    public JSONObject getUserData() {
        return mUserData;
    }

    /**
     * @return Kandy user id.
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * @return True if current provisioned account is registered.
     */
    public boolean isProvisionRegistered() {
        // Comes from provision_data. isUserRegistered, by contrast, comes from registration_data,
        // and the two flags can differ.
        return isProvisionRegistered;
    }

    /**
     * @return True, if registration is allowed for the provisioned user, and false if registration is not allowed.
     */
    public boolean isRegistrationAllowed() {
        return isAllowRegistration;
    }

    /**
     * @return True if the user is provisioned.
     */
    public boolean isUserProvisioned() {
        return isProvisioned;
    }

    /**
     * @return True if the current user is registered.
     */
    public boolean isUserRegistered() {
        return isRegistered;
    }
}
