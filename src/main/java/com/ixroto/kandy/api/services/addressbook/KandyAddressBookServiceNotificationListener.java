/*
 * The callback has no payload, so it says only that something changed, not what changed.
 */
package com.ixroto.kandy.api.services.addressbook;

/**
 * Told when the device address book changed.
 */
public interface KandyAddressBookServiceNotificationListener {

    public void onDeviceAddressBookChanged();
}
