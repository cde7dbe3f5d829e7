/*
 * Models the event in which participants are invited to a group. initFromJson lets
 * GroupChatMessage read the group id, then builds a KandyRecord from "inviter" and a list from the
 * "invitees" string array. The inviter and invitee parts are in separate try blocks, so either can
 * fail alone. Errors are logged and leave the field null.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a group invite message in a group conversation.
 */
public class GroupInviteMessage extends GroupChatMessage implements IKandyGroupParticipantJoined {

    private static final String TAG = GroupInviteMessage.class.getSimpleName();
    /**
     * Null when "invitees" is missing, empty or unreadable; a failure partway keeps the records
     * built before it.
     */
    private List<KandyRecord> invitees;
    private KandyRecord inviter;

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_INVITE_MESSAGE;
    }

    @Override
    public List<KandyRecord> getInvitees() {
        return invitees;
    }

    @Override
    public KandyRecord getInviter() {
        return inviter;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        try {
            // A missing "inviter" raises JSONException; it is logged and inviter stays null.
            String inviterIn = data.getString("inviter");
            inviter = new KandyRecord(inviterIn);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            JSONArray inviteesInJson = data.getJSONArray("invitees");
            // Only a non-empty array creates the list, so an empty "invitees" array yields null,
            // not an empty list.
            if (inviteesInJson.length() > 0) {
                invitees = new ArrayList<>(inviteesInJson.length());
                // One bad entry ends the loop: for ["x", "y", "z"], if "y" is rejected, invitees
                // holds only the record for "x".
                for (int i = 0; i < inviteesInJson.length(); i++) {
                    String inviteeIn = inviteesInJson.getString(i);
                    KandyRecord kandyRecord = new KandyRecord(inviteeIn);
                    invitees.add(kandyRecord);
                }
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }
}
