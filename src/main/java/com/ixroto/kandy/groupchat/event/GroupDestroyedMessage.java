/*
 * Models the event in which a group is destroyed. After GroupChatMessage reads the group id, the
 * "eraser" string is turned into a KandyRecord. A missing or invalid eraser is logged and leaves
 * getEraser returning null.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a group destroyed message in a group conversation.
 */
public class GroupDestroyedMessage extends GroupChatMessage implements IKandyGroupDestroyed {

    private static final String TAG = GroupDestroyedMessage.class.getSimpleName();
    /**
     * The participant who destroyed the group; it has no record type argument, unlike the
     * GROUP-typed group id.
     */
    private KandyRecord eraser;


    @Override
    public KandyRecord getEraser() {
        return eraser;
    }

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_DESTROYED_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        // The base and group id parsing runs first, so those fields are set even when "eraser" is
        // missing.
        super.initFromJson(data);
        try {
            String eraserIn = data.getString("eraser");
            eraser = new KandyRecord(eraserIn);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }
}
