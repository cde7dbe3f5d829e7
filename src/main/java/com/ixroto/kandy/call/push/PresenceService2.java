/*
 * Looks up last-seen presence for a list of users. retrievePresence rejects a null list, then a
 * missing user token. Otherwise it puts a client timestamp and a JSON array of the records' URIs
 * into the query and sends a GET to the last_seen path. PresenceResponseParser then turns the
 * reply into callbacks on the caller's listener.
 */
package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.presence.PresenceDispatcher;
import com.ixroto.kandy.presence.response.PresenceResponseParser;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresenceService2 extends PresenceDispatcher {

    private static final String TAG = PresenceService2.class.getSimpleName();
    /**
     * The shared instance, created on the first getInstance call.
     */
    private static PresenceService2 instance;

    public static PresenceService2 getInstance() {
        if (instance == null) {
            instance = new PresenceService2();
        }
        return instance;
    }

    public String getHostUrl() {
        return AnalyticsManager.getInstance().getKandyHostURL();
    }

    /**
     * The path is the build version followed by the fixed presence last_seen segments.
     */
    public String getLastSeenUrl() {
        return KandyBuildConfig.version + "/users/presence/last_seen";
    }

    /**
     * send the get records presence with customer defined Body
     *
     * @param HostUrl
     * @param destUrl
     * @param queryParams
     * @param bodyParams
     * @param listener
     */
    private void sendPresenceRequest(String HostUrl, String destUrl, QueryParams queryParams, JSONObject bodyParams,
                                     final KandyPresenceResponseListener listener) {

        //get a response listener and request the custome URL
        HttpExecutor.get(HostUrl, destUrl,queryParams,bodyParams,
                new PresenceResponseParser(listener));
    }

    @Override
    public void retrievePresence(ArrayList<KandyRecord> records, KandyPresenceResponseListener listener) {

        //create listener of incorrect parameter was passed to service
        if (null == records) {
			// A null list fails with ERROR_INVALID_ARGUMENT_TO_RETRIEVE_PRESENCE before any token
			// is fetched.
			if (listener != null) {
				listener.onRequestFailed(KandyErrorCodes.ERROR_INVALID_ARGUMENT_TO_RETRIEVE_PRESENCE, "Parameter - records is null");
			}
            return;
        }

        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "retrievePresence:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "Invalid access token");
			}
			return;
		}

        QueryParams qp = RequestFactory.createParams(accessToken);
		// The device clock in milliseconds since the epoch, sent as decimal text.
		qp.add("client_timestamp", Long.toString(System.currentTimeMillis()));

        // build the user list from  the KandyRecord 's id string
        JSONArray array = new JSONArray();
        // One entry per record, in list order; two records give a two-element array, and an empty
        // list gives an empty array that is still sent.
        for (int i = 0; i < records.size(); i++) {
            array.put(records.get(i).getUri());
        }

        // The user list travels as serialized JSON text inside a query parameter, not as a request
        // body.
        qp.add("users", array.toString());
        sendPresenceRequest(getHostUrl(), getLastSeenUrl(), qp, null, listener);
    }
}
