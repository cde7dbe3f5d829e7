package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.chat.media.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONObject;

//@formatter:off

/**
 * A class that represents the information associated with the users who have succesfully
 * registere and invited in the conference
 *
 */
public class KandyMultiPartyConferenceSuccessfullInvitees implements JsonSerializable {

    private static final String TAG = KandyMultiPartyConferenceSuccessfullInvitees.class.getSimpleName();

    /**
     * Created up front so the getters and toJson never hit a null holder. The lists inside stay
     * null until initFromJson fills them.
     */
    private KandyMultiPartyConferenceInvitees invitees = new KandyMultiPartyConferenceInvitees();


    public KandyMultiPartyConferenceSuccessfullInvitees() {
    }

    /**
     * Get list of the succesfully invited contacts who have SIP account
     * @return
     */
    public ArrayList<KandyRecord> getInviteByChat() {
        return invitees.getInviteByChat();
    }

    /**
     * Get list of the succesfully invited contacts as mails
     * @return
     */
    public ArrayList<String> getInviteByMail() {
        return invitees.getInviteByMail();
    }

    /**
     * Get list of the succesfully invited contacts as SMS
     * @return
     */
    public ArrayList<String> getInviteBySMS() {
        return invitees.getInviteBySMS();
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        // Adds to the lists already held, so repeated calls pile up entries.
        invitees.initFromJson(jsonObject);
    }

    @Override
    public JSONObject toJson() {
        return invitees.toJson();
    }
}
