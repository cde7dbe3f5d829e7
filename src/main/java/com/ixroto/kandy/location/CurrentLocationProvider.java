package com.ixroto.kandy.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Class for handling requests for loading of the current location of the client.
 */
public class CurrentLocationProvider {

    /**
     * One shared instance. The constructor reads the application context, so the provider never
     * holds an activity.
     */
    private static CurrentLocationProvider instance = null;
    private LocationManager locationManager = null;

    private CurrentLocationProvider() {
        locationManager = (LocationManager) Kandy.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Method for get instance of class.
     *
     * @return instance of class
     */
    public static CurrentLocationProvider getInstance() {
        if (instance == null) {
            instance = new CurrentLocationProvider();
        }
        return instance;
    }

    /**
     * Method for request current location of the client.
     *
     * @param listener - listener {@link com.ixroto.kandy.api.services.location.KandyCurrentLocationListener KandyCurrentLocationListener}
     *            that gets notifications about successfully or failed loading current location of the client.
     * @throws KandyIllegalArgumentException in case if {@link com.ixroto.kandy.api.services.location.KandyCurrentLocationListener KandyCurrentLocationListener} is null
     * @see com.ixroto.kandy.api.services.location.KandyCurrentLocationListener
     */
    public void requestCurrentLocation(final KandyCurrentLocationListener listener) throws KandyIllegalArgumentException {

        // The listener is checked before any request is made, so a null listener registers nothing
        // with the location manager.
        if (listener == null) {
            throw new KandyIllegalArgumentException("KandyCurrentLocationListener parameter is null");
        }

        Criteria criteria = new Criteria();
        // Fine accuracy lets the location manager pick a precise provider, such as GPS, for this
        // one request.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onCurrentLocationReceived(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                // 30000: error code reported when the location provider is disabled
                listener.onCurrentLocationFailed(KandyErrorCodes.ERROR_CURRENT_LOCATION_PROVIDER_DISABLED, "Location provider: " + provider + " disabled.");
            }

            // Only a received location or a disabled provider reaches the caller. Enable and
            // status events are ignored.
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        //will be received onLocationChanged only once
        locationManager.requestSingleUpdate(criteria, locationListener, Looper.myLooper());
    }
}
