/*
 * Keeps one shared set of certificate thumbprints for pinning. init restores the set from the
 * preference store, and setTrustedCertificateThumbprints replaces the set and persists it. The
 * HTTP layer reads it through the SettingsProvider methods. Both the restore and the replace
 * convert a JSON array of strings with toArray, and a failed conversion leaves the current array
 * as it is.
 */
package com.ixroto.kandy.http.pinning;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.storage.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Certificate pinning settings: the trusted certificate thumbprints the server sends at login
 * (trusted_certificate_thumbprints). They are kept in the preferences, so pinning also applies
 * to the requests made before the next login.
 */
public class PinningSettings implements SettingsProvider {

    private static final String TAG = PinningSettings.class.getSimpleName();

    private static final String THUMBPRINTS_KEY = "trustedCertificateThumbprints";

    private static PinningSettings instance = null;

    /**
     * Starts as an empty array, not null, so isPinningEnabled and getCertificateHashes work before
     * init or any login.
     */
    private String[] certificateHashes = new String[0];

    private PinningSettings() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public static synchronized PinningSettings getInstance() {
        if (instance == null) {
            instance = new PinningSettings();
        }
        return instance;
    }

    /**
     * Loads the thumbprints stored by an earlier login.
     */
    public void init() {
        String stored = PreferenceStore.getInstance().getString(THUMBPRINTS_KEY, null);
        if (stored != null) {
            try {
                // A stored array of two strings becomes a two-element array here; text that fails
                // to parse keeps the previous array.
                certificateHashes = toArray(new JSONArray(stored));
            } catch (JSONException e) {
                KandyLog.w(TAG, "init: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Pinning applies when it is enabled in the global settings and thumbprints are known.
     */
    @Override
    public boolean isPinningEnabled() {
        // An empty array turns pinning off even when the global switch is on.
        return AnalyticsManager.getInstance().isCertificatePinningEnabled() && certificateHashes.length > 0;
    }

    @Override
    public String[] getCertificateHashes() {
        // Returns the held array itself, so a caller that changes its entries changes what pinning
        // uses.
        return certificateHashes;
    }

    @Override
    public void setTrustedCertificateThumbprints(JSONArray thumbprints) {
        try {
            // The array is built before anything is assigned or stored, so an unreadable entry
            // leaves both the field and the preference unchanged.
            certificateHashes = toArray(thumbprints);
            PreferenceStore.getInstance().putString(THUMBPRINTS_KEY, thumbprints.toString());
        } catch (JSONException e) {
            KandyLog.w(TAG, "setTrustedCertificateThumbprints: " + e.getLocalizedMessage());
        }
    }

    private static String[] toArray(JSONArray thumbprints) throws JSONException {
        String[] hashes = new String[thumbprints.length()];
        for (int i = 0; i < hashes.length; i++) {
            hashes[i] = thumbprints.getString(i);
        }
        return hashes;
    }
}
