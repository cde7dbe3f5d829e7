/*
 * The presence of one contact, identified by the contact name.
 */
package com.ixroto.mobile.api.services.presence;

/**
 * The presence of one contact, as reported by PresenceApplicationListener.onPresenceStateChanged.
 */
public interface PresenceInterface {

	String getContactName();
}
