/*
 * Models a group event in which one participant removes others from a group. initFromJson first
 * lets GroupChatMessage read the base fields and the group id, then reads the "booter" string and
 * the "booted" string array into KandyRecord values. The two parts are parsed in separate try
 * blocks, so a bad booter does not stop the booted list from being read. Parse errors are only
 * logged, and the affected field stays null.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a group boot message in a group conversation.
 */
public class GroupBootMessage extends GroupChatMessage implements IKandyGroupParticipantKicked {

    private static final String TAG = GroupBootMessage.class.getSimpleName();
    /**
     * Null when "booted" is absent, empty or unreadable; if an entry fails partway, it keeps the
     * records added before that entry.
     */
    private List<KandyRecord> booted;
    private KandyRecord booter;

    @Override
    public List<KandyRecord> getBooted() {
        return booted;
    }

    @Override
    public KandyRecord getBooter() {
        return booter;
    }

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_BOOT_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        // The base and group id fields are set before the boot fields, so they survive even if
        // everything below fails.
        super.initFromJson(data);
        try {
            // getString throws JSONException when "booter" is missing; that is logged and booter
            // stays null.
            String booterIn = data.getString("booter");
            booter = new KandyRecord(booterIn);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            JSONArray bootedInJson = data.getJSONArray("booted");
            // An empty array leaves booted null rather than an empty list, so callers see null
            // both for a missing array and for an empty one.
            if (bootedInJson.length() > 0) {
                booted = new ArrayList<>(bootedInJson.length());
                // With ["a", "b", "c"], if KandyRecord rejects "c", the loop ends there and booted
                // holds the two records built for "a" and "b".
                for (int i = 0; i < bootedInJson.length(); i++) {
                    String inviteeIn = bootedInJson.getString(i);
                    KandyRecord kandyRecord = new KandyRecord(inviteeIn);
                    booted.add(kandyRecord);
                }
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }
}
