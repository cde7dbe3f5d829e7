/*
 * Parses a presence query response into two lists and hands both to the listener. Users with a
 * non-zero last_seen become PresenceInfo entries carrying that time as their last-seen date. Users
 * with last_seen of 0 are listed only by their user record. The success callback runs in every
 * case, even for a null result or a parse error, with whatever was collected up to that point.
 */
package com.ixroto.kandy.presence.response;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.presence.model.PresenceInfo;
import com.ixroto.kandy.response.BaseRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceResponseParser extends BaseRequest {

    private static final String LOG_TAG = PresenceResponseParser.class.getSimpleName();

    private KandyPresenceResponseListener listener;

    public PresenceResponseParser(KandyPresenceResponseListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public void parseResponse(JSONObject result) {

        KandyLog.d(LOG_TAG, "parseResponse: result: " + result);

        ArrayList<IKandyPresence> listOfAvailablePresences = new ArrayList<>();
        ArrayList<KandyRecord> listOfUnavailablePresences = new ArrayList<>();

        // Check if we have received a valid response
        if (result != null) {
            try {
                // A missing or non-array users key throws JSONException here, which skips the loop
                // and returns both lists empty.
                JSONArray users = result.getJSONArray("users");
                // if users object is empty, both lists stay empty
                if (users != null) {
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject jsonObject = users.getJSONObject(i);
                        // A missing last_seen or full_user_id, or an id that KandyRecord rejects,
                        // aborts the whole loop. Entries already added are kept and later ones are
                        // skipped. For example, a failure at index 2 of 5 returns only entries 0
                        // and 1.
                        long timeStamp = jsonObject.getLong("last_seen");
                        String fullUserId = jsonObject.getString("full_user_id");

                        KandyRecord user = new KandyRecord(fullUserId);

                        // A last_seen of 0 puts the user in the unavailable list
                        if (timeStamp == 0) {
                            listOfUnavailablePresences.add(user);
                        } else {
                            PresenceInfo presenceInfo = new PresenceInfo();
                            presenceInfo.setUser(user);
                            presenceInfo.setLastSeenDate(new Date(timeStamp));
                            listOfAvailablePresences.add(presenceInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                KandyLog.e(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(LOG_TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            }

        }

        if (listener != null)
            listener.onRequestSucceed(listOfAvailablePresences, listOfUnavailablePresences);
    }
}
