/*
 * Plain holder of one contact's name and presence state. Both are filled through setters after the
 * no-argument constructor, and both start null.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.Constants;

/**
 * Presence of one watched contact, built from a presenceWatcher notification and handed to
 * PresenceApplicationListener.onPresenceStateChanged.
 */
public class Presence implements PresenceInterface {

    private String contactName;

    private Constants.PresenceStates state;

    public Presence() {
    }

    @Override
    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Takes any PresenceStates value, null included, without checking it.
     */
    public void setState(Constants.PresenceStates state) {
        this.state = state;
    }
}
