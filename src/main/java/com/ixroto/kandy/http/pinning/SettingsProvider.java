/*
 * Lets the HTTP layer read pinning state and thumbprints, and replace the thumbprints, without
 * depending on one implementation.
 */
package com.ixroto.kandy.http.pinning;

import org.json.JSONArray;

/**
 * The certificate settings the HTTP layer reads (KandyCore.getSettingsManager()).
 */
public interface SettingsProvider {

    boolean isPinningEnabled();

    String[] getCertificateHashes();

    void setTrustedCertificateThumbprints(JSONArray thumbprints);
}
