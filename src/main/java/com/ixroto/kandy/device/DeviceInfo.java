/*
 * Read-only description of the device, operating system and host application.
 */
package com.ixroto.kandy.device;

/**
 * Information about the device and the application the SDK runs in.
 */
public interface DeviceInfo {

    String getNativeDeviceId();

    String getDeviceModel();

    String getDeviceName();

    String getOsVersion();

    int getOsVersionCode();

    String getBundleId();

    String getDeviceOs();

    String getClientType();

    String getDeviceFamily();
}
