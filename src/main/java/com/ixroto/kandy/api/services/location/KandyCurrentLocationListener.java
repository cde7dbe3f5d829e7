/*
 * Standalone listener, not a KandyBaseResponseListener, so its failure callback has its own name.
 */
package com.ixroto.kandy.api.services.location;

import android.location.Location;

/**
 * Listener of the current location request.
 */
public interface KandyCurrentLocationListener {

    void onCurrentLocationReceived(Location location);

    void onCurrentLocationFailed(int errorCode, String error);
}
