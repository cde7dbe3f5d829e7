// Stand-in for the WebRTC engine's MediaConstraints: pure Java, no media; the stand-in PeerConnection reads
// OfferToReceiveAudio, OfferToReceiveVideo, IceRestart and DtlsSrtpKeyAgreement from it.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

    /**
     * Holds plain fields with no getKey or getValue, both of which the library's KeyValuePair
     * offers.
     */
    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

    /** The value of the key, mandatory before optional; fallback when neither list has it. */
    static boolean isTrue(MediaConstraints constraints, String key, boolean fallback) {
        String value = get(constraints, key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    static String get(MediaConstraints constraints, String key) {
        if (constraints != null) {
            for (KeyValuePair pair : constraints.mandatory) {
                if (pair.key.equals(key)) {
                    return pair.value;
                }
            }
            for (KeyValuePair pair : constraints.optional) {
                if (pair.key.equals(key)) {
                    return pair.value;
                }
            }
        }
        return null;
    }
}
