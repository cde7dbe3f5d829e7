/*
 * Base type for group chat events: it adds a group id on top of BaseEvent, filled in by
 * initFromJson from the "group_id" field. That id is passed through KandyRecord.normalize and then
 * typed as a GROUP record. Subclasses call this initFromJson before reading their own fields, and
 * each overrides getEventType.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.IKandyGroupMessage;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatMessage extends BaseEvent implements IKandyGroupMessage {

    private static final String TAG = GroupChatMessage.class.getSimpleName();
    /**
     * Null until initFromJson succeeds, and stays null if "group_id" is missing or rejected.
     */
    private KandyRecord groupId;

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_MESSAGE;
    }

    @Override
    public KandyRecord getGroupId() {
        return groupId;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        // A missing key or a rejected record is only logged, so the event keeps whatever BaseEvent
        // parsed, with groupId left null.
        try {
            String normalizedRecord = KandyRecord.normalize(data.getString("group_id"));
            groupId = new KandyRecord(normalizedRecord, KandyRecordType.GROUP);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

}
