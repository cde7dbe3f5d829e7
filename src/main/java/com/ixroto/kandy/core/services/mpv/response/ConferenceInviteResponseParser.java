/*
 * Reads an invite reply into successful and failed invitee objects and passes both to the invite
 * listener. Each list is parsed in its own try block. A missing or malformed list is logged and
 * its object stays in its initial state, and the listener is still called. A null response skips
 * parsing entirely.
 */
package com.ixroto.kandy.core.services.mpv.response;

import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply to an invite into the successful and the failed invitees, read as in
 * ConferenceCreateResponseParser. A missing list is only logged.
 */
public class ConferenceInviteResponseParser extends BaseRequest {

    private static final String LOG_TAG = ConferenceInviteResponseParser.class.getSimpleName();

    public ConferenceInviteResponseParser(KandyMultiPartyConferenceInviteListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject response) {
        KandyLog.d(LOG_TAG, "parseResponse:  " + response);

        // Both objects exist before any parsing, so the listener always receives two non-null
        // objects, even for a null response or missing keys.
        KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees = new KandyMultiPartyConferenceSuccessfullInvitees();
        KandyMultiPartyConferenceFailedInvitees failedInvitees = new KandyMultiPartyConferenceFailedInvitees();

        if (response != null) {
            // Separate try blocks mean a bad success list does not stop the failure list from
            // being read.
            try {
                successfullInvitees.initFromJson(response.getJSONObject("invitees_success"));
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
            }
            try {
                // The key is read exactly as spelled here; a reply using any other key name falls
                // into the catch and leaves the failed list empty.
                failedInvitees.initFromJson(response.getJSONObject("invitees_faliures"));
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
            }
        }

        // Called whether or not parsing succeeded, so a caller cannot tell a missing list from an
        // empty one through this callback.
        if (listener != null) {
            ((KandyMultiPartyConferenceInviteListener) listener).onRequestSuceeded(successfullInvitees, failedInvitees);
        }
    }
}
