/*
 * Exposes location features as a lazily created singleton. Country info and location reports go to
 * the location module from KandyCore, while current-location requests go to the separate
 * CurrentLocationProvider singleton. Each result comes back through the listener given, and the
 * class keeps no state beyond its own instance.
 */
package com.ixroto.kandy.impl.location;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.location.CurrentLocationProvider;

/**
 * Singleton that delegates the location API to the location module
 * and the current location provider.
 *
 * @see com.ixroto.kandy.api.services.location.IKandyLocationService
 *
 */
public class LocationService implements IKandyLocationService {

    private static LocationService instance = null;
    private static final String TAG = LocationService.class.getSimpleName();

    private LocationService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static LocationService getInstance() {
        if (null == instance) {
            instance = new LocationService();
        }
        return instance;
    }

    @Override
    public void getCountryInfo(final KandyCountryInfoResponseListener responseListener) {
        KandyCore.getInstance().getModules().getLocationModule().getCountryInfo(responseListener);
    }

    @Override
    public void getCurrentLocation(final KandyCurrentLocationListener locationListener) throws KandyIllegalArgumentException {
        // Does not go through KandyCore, and the declared KandyIllegalArgumentException is not
        // caught here, so it reaches the caller.
        CurrentLocationProvider.getInstance().requestCurrentLocation(locationListener);
    }

    @Override
    public void reportLocation(KandyLocationParams kandyLocationParams, final KandyResponseListener responseListener) {
        // The location params are forwarded without any check in this class.
        KandyCore.getInstance().getModules().getLocationModule().reportLocation(kandyLocationParams, responseListener);
    }
}
