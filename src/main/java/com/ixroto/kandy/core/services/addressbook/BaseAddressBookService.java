/*
 * Keeps the set of address book notification listeners and fans out a device address book change
 * to each of them. Registration and removal change the set, and onDeviceAddressBookChanged walks a
 * snapshot of it.
 */
package com.ixroto.kandy.core.services.addressbook;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the address book notification listeners and tells them of device address book changes.
 */
public abstract class BaseAddressBookService implements IKandyAddressBookService {

    /**
     * A set, so registering the same listener twice keeps one entry and it is notified once.
     */
    protected Set<KandyAddressBookServiceNotificationListener> listeners =
            new HashSet<KandyAddressBookServiceNotificationListener>();

    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        // A null listener is silently ignored rather than stored.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        // Removing a listener that was never registered, or null, leaves the set unchanged.
        listeners.remove(listener);
    }

    public void onDeviceAddressBookChanged() {
        // Iterates over a copy, so a listener may unregister itself inside its callback without
        // disturbing the loop.
        for (KandyAddressBookServiceNotificationListener listener : new HashSet<KandyAddressBookServiceNotificationListener>(listeners)) {
            listener.onDeviceAddressBookChanged();
        }
    }
}
