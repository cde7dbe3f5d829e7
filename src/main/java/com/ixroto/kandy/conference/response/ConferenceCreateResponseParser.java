/*
 * Turns a create-and-invite server response into a conference room plus successful and failed
 * invitee lists, then reports the outcome to the listener. The room is read from the top-level
 * object and the invitee lists from two nested objects. A missing nested object is only logged,
 * and that list is left as newly constructed. Only the room decides success.
 */
package com.ixroto.kandy.conference.response;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceCreateResponseParser extends BaseRequest {

    private static final String LOG_TAG = ConferenceCreateResponseParser.class.getSimpleName();
    private KandyMultiPartyConferenceCreateAndInviteListener listener;

    public ConferenceCreateResponseParser(KandyMultiPartyConferenceCreateAndInviteListener listener) {
        super(listener);
        // Kept under its specific type so both the failure callback and the three-argument success
        // callback can be called directly.
        this.listener = listener;
    }

    @Override
    public void parseResponse(JSONObject response) {
        KandyLog.d(LOG_TAG, "parseResponse:  " + response);

        KandyMultiPartyConferenceRoom room = new KandyMultiPartyConferenceRoom();
        room.initFromJson(response);

        KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees = new KandyMultiPartyConferenceSuccessfullInvitees();
        KandyMultiPartyConferenceFailedInvitees failedInvitees = new KandyMultiPartyConferenceFailedInvitees();

        try {
            // getJSONObject throws JSONException when the key is absent, so a response without
            // this object still succeeds.
            successfullInvitees.initFromJson(response.getJSONObject("invitees_success"));
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        try {
            failedInvitees.initFromJson(response.getJSONObject("invitees_faliures"));
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        // TextUtils.isEmpty treats null and "" alike, so failure code 501 is sent only when all
        // three room fields are empty. For example, a response carrying only a room number still
        // reports success with that room.
        if (TextUtils.isEmpty(room.getConferenceId()) && TextUtils.isEmpty(room.getRoomNumber())
                && TextUtils.isEmpty(room.getRoomPSTNNumber())) {
            if (listener != null) {
                KandyLog.e(LOG_TAG, "parseResponse:  failed to parse respponse");
                listener.onRequestFailed(501, "Failed to parse Multi Party Conference server response");
            }

        } else {
            if (listener != null) {
                listener.onRequestSuceeded(room, successfullInvitees, failedInvitees);
            }
        }
    }
}
