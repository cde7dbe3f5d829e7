/*
 * Models the event in which a participant leaves a group and reports the group's admins.
 * initFromJson reads the group id through GroupChatMessage, then "leaver" as a KandyRecord and
 * "admins" as a list of records. A missing key is logged as a warning, while a rejected record is
 * logged as an error. Unlike the invite and boot events, admins are parsed one at a time, so a bad
 * entry is skipped instead of ending the list.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a group leave message in a group conversation.
 */
public class GroupLeaveMessage extends GroupChatMessage implements IKandyGroupParticipantLeft {

    private static final String TAG = GroupLeaveMessage.class.getSimpleName();
    /**
     * Null when "leaver" is missing or rejected.
     */
    private KandyRecord leaver;
    /**
     * An empty list when "admins" is present but empty; null only when the key is missing.
     */
    private List<KandyRecord> admins;

    @Override
    public List<KandyRecord> getAdmins() {
        return admins;
    }

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_LEAVE_MESSAGE;
    }

    @Override
    public KandyRecord getLeaver() {
        return leaver;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        try {
            String leaverIn = data.getString("leaver");
            leaver = new KandyRecord(leaverIn);
        } catch (JSONException e) {
            // A missing leaver is logged as a warning with no stack trace, so it is treated as a
            // normal case.
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            JSONArray adminsInJSon = data.getJSONArray("admins");
            if (adminsInJSon != null) {
                admins = new ArrayList<>();
                for (int i = 0; i < adminsInJSon.length(); i++) {
                    String admin = (String) adminsInJSon.get(i);
                    // The try is per entry, so with ["a", "bad", "c"], if "bad" is rejected,
                    // admins holds the records for "a" and "c".
                    try {
                        final KandyRecord kandyRecord = new KandyRecord(admin);
                        admins.add(kandyRecord);
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                    }
                }
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }
}
