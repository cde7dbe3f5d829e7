package com.ixroto.kandy.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.storage.PreferenceStore;

import java.util.UUID;

/**
 * Implementation for the {@link DeviceInfo} interface.
 */
public class DeviceInfoImpl implements DeviceInfo {

    private static final String TAG = DeviceInfoImpl.class.getSimpleName();

    private boolean isNotEmpty(String param){
        return !TextUtils.isEmpty(param);
    }

    /**
     * Get a device id from the next sources in priority:<br>
     * <ul>
     * <li>Local storage (preferences).</li>
     * <li>TelephonyManager.</li>
     * <li>Wifi MAC address.</li>
     * <li>Random UUID.</li>
     * </ul>
     * 
     * @return device Id.
     * @see DeviceInfo#getNativeDeviceId()
     */
    @Override
    public String getNativeDeviceId() {
        // The result is cached in plain preferences under "nativeDeviceId", so later calls and
        // restarts return the same id whichever source produced it first.
        KandyLog.d(TAG, "getNativeDeviceId: ");
        String deviceId = PreferenceStore.getInstance().getString("nativeDeviceId", null);
        if (isNotEmpty(deviceId)) {
            KandyLog.d(TAG, "getNativeDeviceId:  loaded from local storage: "+deviceId);
            return deviceId;
        }

        Context context = Kandy.getApplicationContext();
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty result falls through to the Wi-Fi MAC address, and then to a random
        // UUID.
        // Android 10+ denies the IMEI to ordinary apps with SecurityException; the next source
        // is used then.
        try {
            deviceId = mTelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            KandyLog.w(TAG, "getNativeDeviceId: " + e.getLocalizedMessage());
            deviceId = null;
        }
        if (isNotEmpty(deviceId)) {
            KandyLog.d(TAG, "getNativeDeviceId:  use TelephonyManager as device Id: "+deviceId);
            // The commit result is not checked. If it fails, the id is still returned, and the
            // next call derives it again, possibly as a different random UUID.
            PreferenceStore.getInstance().putString("nativeDeviceId", deviceId);
        } else {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            deviceId = wifiMgr.getConnectionInfo().getMacAddress();
            // Android 6+ reports the same placeholder MAC on every device, so it is no id.
            if (isNotEmpty(deviceId) && !"02:00:00:00:00:00".equals(deviceId)) {
                KandyLog.d(TAG, "getNativeDeviceId:  use WifiManager MAC address as device Id: "+deviceId);
                PreferenceStore.getInstance().putString("nativeDeviceId", deviceId);
            } else {
                // Last resort: a random id that stays the device id only as long as the stored
                // preference survives.
                deviceId = UUID.randomUUID().toString();
                KandyLog.d(TAG, "getNativeDeviceId: generate random UUID: " + deviceId);
                PreferenceStore.getInstance().putString("nativeDeviceId", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Get {@code model} property.
     * 
     * @return model property.
     * @see DeviceInfo#getDeviceModel()
     */
    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Get {@code device} property.
     * 
     * @return device property.
     * @see DeviceInfo#getDeviceName()
     */
    @Override
    public String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * Get the version of the user-visible OS version, e.g. "3.2.1".
     * 
     * @return the version of the user-visible OS version, e.g. "3.2.1".
     * @see DeviceInfo#getOsVersion()
     */
    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the version of the SDK (API level), e.g.<br>
     * <ul>
     * <li>16 = 4.1 (Jelly Bean)</li>
     * <li>15 = 4.0.3 (Ice Cream Sandwich)</li>
     * <li>14 = 4.0 (Ice Cream Sandwich)</li>
     * <li>13 = 3.2 (Honeycomb)</li>
     * <li>12 = 3.1 (Honeycomb)</li>
     * </ul>
     * and more.
     * 
     * @return the version of the SDK (API level).
     * @see DeviceInfo#getOsVersionCode()
     */
    @Override
    public int getOsVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Get {@code package} name of application. In format {@code com.name.name}.
     * 
     * @return package name of application.
     * @see DeviceInfo#getBundleId()
     */
    @Override
    public String getBundleId() {
        Context context = Kandy.getApplicationContext();
        return context.getPackageName();
    }

    /**
     * Get the platform. For android platform,"android" should be used.
     * 
     * @return device platform.
     * @see DeviceInfo#getDeviceOs()
     */
    @Override
    public String getDeviceOs() {
        return "android";
    }

    /**
     * @return the client type sent to the web socket, the platform ("android").
     */
    @Override
    public String getClientType() {
        return getDeviceOs();
    }

    /**
     * @return the device family sent with push credentials, the platform ("android").
     */
    @Override
    public String getDeviceFamily() {
        return getDeviceOs();
    }
}
