/*
 * Gives every caller the same DeviceInfo: the lazily created singleton builds one DeviceInfoImpl
 * and hands out that object on every call.
 */
package com.ixroto.kandy.platform.device;

import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.device.DeviceInfoImpl;

/**
 * Hands out the information about this device.
 */
public class DeviceInfoProvider {

    private static DeviceInfoProvider instance = null;

    private final DeviceInfo deviceInfo = new DeviceInfoImpl();

    private DeviceInfoProvider() {
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two providers.
     */
    public static synchronized DeviceInfoProvider getInstance() {
        if (instance == null) {
            instance = new DeviceInfoProvider();
        }
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
