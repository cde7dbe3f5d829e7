/*
 * Turns the JSON body of a get-configuration response into a DomainCredentials object and hands it
 * to the request's listener. parseResponse reads the domain name and access token. Only when
 * spidr_configuration is present does it call parseSpidrConfiguration, which uses
 * parseAudioCodecList for the codec list, and then parseKandyConfiguration; each reads its own
 * sub-object from the same top-level JSON. Keys are read one at a time in separate try blocks, so
 * a missing or mistyped key only logs a warning and leaves that field at its model default. A null
 * response is reported through notifyError instead of the listener.
 */
package com.ixroto.kandy.c.c.connect.parsing;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.model.DomainCredentials;
import com.ixroto.kandy.config.model.KandyFeatureFlags;
import com.ixroto.kandy.config.model.SpidrConfiguration;
import com.ixroto.kandy.core.network.request.GetConfigurationRequest;
import com.ixroto.mobile.api.utilities.CodecSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for parsing configuration response. <br>
 * 
 */
public class ConfigurationResponseParser extends GetConfigurationRequest {

    private static final String TAG = ConfigurationResponseParser.class.getSimpleName();

    /**
     * Constructing the parser
     */
    protected ConfigurationResponseParser() {
        // Passes null to the GetConfigurationRequest constructor; the parsing helpers below are
        // static and need no instance.
        super(null);
    }

    /**
     * Parses Audio Codec List.
     * 
     * @param codecList
     *            the JSONArray field from JSONObject data.
     * @return AudioCodecType[] result, with information from codecList.
     * @throws JSONException
     */
    public static CodecSet.AudioCodecType[] parseAudioCodecList(JSONArray codecList) throws JSONException {
        KandyLog.d(TAG, "parseAudioCodecList: preferredAudioCodecList: " + codecList);
        CodecSet.AudioCodecType[] preferredCodecSet;
        // A null or empty array yields null, not an empty array, and parseSpidrConfiguration still
        // wraps that null in a new CodecSet.
        if (codecList == null || codecList.length() < 1) {
            KandyLog.e(TAG, "parseAudioCodecList:  empty preferredAudioCodecList ");
            return null;
        }
        int length = codecList.length();
        // The result has one slot per input entry, so positions keep the server's order of
        // preference; slots for empty strings or names not matched below stay null, e.g. ["opus",
        // "", "VP8", "pcmu"] gives [AC_OPUS, null, null, AC_PCMU].
        preferredCodecSet = new CodecSet.AudioCodecType[length];
        for (int i = 0; i < length; i++) {
            // A JSONException while reading an entry ends the whole parse; the caller catches it
            // and leaves the preferred codec set unset.
            String audioCodec = codecList.getString(i);

            if (TextUtils.isEmpty(audioCodec)) {
                continue;
            }
            // Names are matched case-insensitively, so "Opus" and "OPUS" map to the same codec.
            if (audioCodec.equalsIgnoreCase("OPUS")) {
                preferredCodecSet[i] = CodecSet.AudioCodecType.AC_OPUS;
            } else if (audioCodec.equalsIgnoreCase("PCMA")) {
                preferredCodecSet[i] = CodecSet.AudioCodecType.AC_PCMA;
            } else if (audioCodec.equalsIgnoreCase("PCMU")) {
                preferredCodecSet[i] = CodecSet.AudioCodecType.AC_PCMU;
            } else if (audioCodec.equalsIgnoreCase("ISAC")) {
                preferredCodecSet[i] = CodecSet.AudioCodecType.AC_ISAC;
            } else if (audioCodec.equalsIgnoreCase("G722")) {
                preferredCodecSet[i] = CodecSet.AudioCodecType.AC_G722;
            } else if (audioCodec.equalsIgnoreCase("ILBC")) {
                preferredCodecSet[i] = CodecSet.AudioCodecType.AC_ILBC;
            }
        }

        return preferredCodecSet;
    }

    /**
     * Parse the spidr configuration object from the JSONObject data.
     * 
     * @param data
     *            to parse from
     * @return SpidrConfiguration with the parsed data
     */
    public static SpidrConfiguration parseSpidrConfiguration(JSONObject data) {
        // only the spidr part is logged, the full response carries the domain access token
        KandyLog.d(TAG, "parseSpidrConfiguration: data: "
                + (data != null ? data.optJSONObject("spidr_configuration") : null));
        // A null response, or one without spidr_configuration, returns null, so callers must
        // handle having no SPIDR settings at all.
        if (data == null) {
            KandyLog.w(TAG, "parseSpidrConfiguration:  empty data");
            return null;
        }
        if (!data.has("spidr_configuration")) {
            KandyLog.w(TAG, "parseSpidrConfiguration:  data not contain spidr_configuration");
            return null;
        }

        SpidrConfiguration spidrConfiguration = new SpidrConfiguration();
        JSONObject spidrJson;
        try {
            // getJSONObject throws when the value is not a JSON object, for example a plain
            // string, and that case also returns null.
            spidrJson = data.getJSONObject("spidr_configuration");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            KandyLog.w(TAG, "parseResponse:  missing spidrConfiguration in JSON data");
            return null;
        }

        // Each key is read in its own try block, so a missing or mistyped key only logs a warning
        // and leaves that field at its SpidrConfiguration default (-1 for ports, false for flags,
        // null for strings), while the remaining keys are still read.
        try {
            spidrConfiguration.setRestServerAddress(spidrJson.getString("REST_server_address"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // getInt throws for a value it cannot read as an int, and the port then stays at -1.
            spidrConfiguration.setRestServerPort(spidrJson.getInt("REST_server_port"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setRestApiVersion(spidrJson.getString("REST_API_version"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setWebSocketServerAddress(spidrJson.getString("webSocket_server_address"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setWebSocketServerPort(spidrJson.getInt("webSocket_server_port"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // getBoolean throws for a value it cannot read as a boolean, which leaves the flag at
            // false.
            spidrConfiguration.setWebSocketSecure(spidrJson.getBoolean("webSocket_secure"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setIceServerAddress(spidrJson.getString("ICE_server_address"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setIceServerPort(spidrJson.getInt("ICE_server_port"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        // The list is set only after every entry was read; if the array is missing or one entry
        // fails, iceServers stays null rather than partly filled.
        try {
            // create an array and copy the entries
            JSONArray servers = spidrJson.getJSONArray("ICE_servers");
            List<String> iceServersArray = new ArrayList<String>(servers.length());
            for (int i = 0; i < servers.length(); i++) {
                iceServersArray.add(servers.getString(i));
            }
            spidrConfiguration.setIceServers(iceServersArray);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setSubscriptionExpireTimeSeconds(spidrJson
                    .getInt("subscription_expire_time_seconds"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setRestProtocol(spidrJson.getString("REST_protocol"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setServerCertificate(spidrJson.getString("server_certificate"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setUseDtls(spidrJson.getBoolean("use_DTLS"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setAuditEnabled(spidrJson.getBoolean("audit_enable"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setAuditPacketFrequency(spidrJson.getInt("audit_packet_frequency"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // If preferred_audio_codec_list is missing, the codec set stays null and
            // ClientConfigurator then keeps the SDK's existing codecs; an empty list still
            // produces a CodecSet wrapping a null array.
            CodecSet.AudioCodecType[] preferredCodecSet = parseAudioCodecList(spidrJson.getJSONArray("preferred_audio_codec_list"));
            spidrConfiguration.setPreferredCodecSet(new CodecSet(preferredCodecSet, null));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setDisconnectOnIdle(spidrJson.getBoolean("disconnect_on_idle"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setDisconnectTimeoutSeconds(spidrJson.getInt("disconnect_timeout_seconds"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // Built the same way as the ICE server list: the whole list is dropped if any entry
            // fails to read.
            JSONArray supportedCallFeatures = spidrJson.getJSONArray("supported_call_features");
            List<String> supportedCallFeaturesList = new ArrayList<String>(supportedCallFeatures.length());
            for (int i = 0; i < supportedCallFeatures.length(); i++) {
                supportedCallFeaturesList.add(supportedCallFeatures.getString(i));
            }
            spidrConfiguration.setSupportedCallFeatures(supportedCallFeaturesList);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setIceCollectionTimeout(spidrJson.getInt("ice_collection_timeout"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrConfiguration.setRtcpMuxEnabled(spidrJson.getBoolean("rtcp_mux_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        // Once spidr_configuration is an object, the result is never null, even if every single
        // field failed to parse.
        return spidrConfiguration;
    }

    /**
     * Parse the kandy feature flags configuration object from the JSONObject data.
     * @param data to parse from
     * @return {@link KandyFeatureFlags} with the parsed data
     */
    public static KandyFeatureFlags parseKandyConfiguration(JSONObject data) {
        // Created before the checks below and discarded when they return null.
        KandyFeatureFlags kandyConfiguration = new KandyFeatureFlags();

        if (data == null) {
            KandyLog.w(TAG, "parseKandyConfigurationData:  empty data");
            return null;
        }
        // A missing kandy_configuration, or a value that is not an object, gives null feature
        // flags rather than all-false flags.
        if (!data.has("kandy_configuration")) {
            KandyLog.w(TAG, "parseKandyConfigurationData:  data not contain kandy_configuration");
            return null;
        }

        JSONObject kandyJsonData;
        try {
            // Extracting the JSON object
            kandyJsonData = data.getJSONObject("kandy_configuration");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseKandyConfigurationData:  data not contain kandy_configuration");
            return null;
        }
        // Flags absent from the JSON stay false, the KandyFeatureFlags field default; e.g. an
        // empty kandy_configuration object gives all three flags false.
        try {
            kandyConfiguration.setWakeupDestinationBeforeCallEnabled(kandyJsonData
                    .getBoolean("wakeup_destination_before_call_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            kandyConfiguration.setQualityCallReportEnabled(kandyJsonData
                    .getBoolean("quality_call_report_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            kandyConfiguration.setAnalyticsReportEnabled(kandyJsonData
                    .getBoolean("analytics_report_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        return kandyConfiguration;
    }

    /**
     * Parse the JSONObject data.
     * 
     * @param data
     *            to parse from
     */
    @Override
    public void parseResponse(JSONObject data) {
        String domainName = null;
        String domainAccessToken = null;

        // A null body is reported through notifyError with code 501, and onConfigurationReceived
        // is not called.
        if (data == null) {
            notifyError(501, " empty response");
            return;
        }

        // A missing domain_name or domain_access_token only logs a warning; the credentials are
        // still built with null in that field.
        try {
            domainName = data.getString("domain_name");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            domainAccessToken = data.getString("domain_access_token");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        DomainCredentials cred = new DomainCredentials();
        cred.setAccessToken(domainAccessToken);
        cred.setDomainName(domainName);

        // Without spidr_configuration the listener gets credentials holding only the domain name
        // and token; kandy_configuration is then not read even if present, so the feature flags
        // stay null.
        if (!data.has("spidr_configuration")) {
            KandyLog.w(TAG, "parseResponse:  missing spidrConfiguration in JSON resnse");
            ((GetConfigurationListener) listener).onConfigurationReceived(cred);
            return;
        }
        // parseSpidrConfiguration repeats the key check and can still return null when the value
        // is not an object; the feature flags are parsed independently and are null when
        // kandy_configuration is missing.
        cred.setSpidrConfiguration(parseSpidrConfiguration(data));
        cred.setFeatureFlags(parseKandyConfiguration(data));
        ((GetConfigurationListener) listener).onConfigurationReceived(cred);
    }

}
