/*
 * Wraps a single android.location.Location as message content.
 */
package com.ixroto.kandy.api.services.chats;

import android.location.Location;

/**
 * A location.
 */
public interface IKandyLocationItem extends IKandyMediaItem {

    public Location getLocation();
}
