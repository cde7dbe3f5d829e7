/*
 * Exposes presence lookup as a lazily created singleton whose only operation forwards the list of
 * users and the listener to the presence module taken from KandyCore.
 */
package com.ixroto.kandy.impl.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;

/**
 * Singleton that delegates the presence API to the presence module.
 *
 * @see IKandyPresenceService
 *
 */
public class PresenceService2 implements IKandyPresenceService {

    /**
     * Left null until getInstance first runs.
     */
    private static PresenceService2 instance;

    private static final String TAG = PresenceService2.class.getSimpleName();

    private PresenceService2() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public synchronized static PresenceService2 getInstance() {
        if (null == instance) {
            instance = new PresenceService2();
        }

        return instance;
    }

    @Override
    public void retrievePresence(ArrayList<KandyRecord> users, final KandyPresenceResponseListener responseListener) {
        // The users list is passed through unchecked, so null or empty lists reach the presence
        // module as given.
        KandyCore.getInstance().getModules().getPresenceModule().retrievePresence(users, responseListener);
    }
}
