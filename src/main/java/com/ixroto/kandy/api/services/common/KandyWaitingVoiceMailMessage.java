package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a waiting VoiceMail message.
 */
public class KandyWaitingVoiceMailMessage extends BaseEvent {

    private static final String TAG = KandyWaitingVoiceMailMessage.class.getSimpleName();

    /**
     * The number of new voicemails.
     */
    private int newMessages;

    /**
     * The number of unread voicemails.
     */
    private int numOfUnreadMessages;

    /**
     * The number of stored voicemails.
     */
    private int storedMessages;

    /**
     * The total number of voicemails.
     */
    private int totalMessages;

    /**
     * The counters start at 0 and stay there until initFromJson reads them.
     */
    public KandyWaitingVoiceMailMessage() {
    }

    /**
     * The event type, `WAITING_VOICE_MAIL`.
     */
    @Override
    public EventType getEventType() {
        return EventType.WAITING_VOICE_MAIL;
    }

    /**
     * The number of new voicemails.
     */
    public int getNewMessages() {
        return newMessages;
    }

    /**
     * The number of unread voicemails.
     */
    public int getNumOfUnreadMessages() {
        return numOfUnreadMessages;
    }

    /**
     * The number of stored voicemails.
     */
    public int getStoredMessages() {
        return storedMessages;
    }

    /**
     * The total number of voicemails.
     */
    public int getTotalMessages() {
        return totalMessages;
    }

    /**
     * Populates the voicemail counters from the JSON data.
     */
    @Override
    public void initFromJson(JSONObject data) {

        // When data is null, the method returns before super.initFromJson runs. The base fields
        // then stay unset, and the counters keep their current values.
        if (data == null) {
            KandyLog.e(TAG, "initFromJson:  json data = null ");
            return;
        }

        super.initFromJson(data);

        // Each counter is read in its own try block. A missing key is logged as an error and
        // leaves only that counter unchanged. The JSON key "unread" fills numOfUnreadMessages,
        // "total" fills totalMessages, "new" fills newMessages and "stored" fills storedMessages.
        try {
            numOfUnreadMessages = data.getInt("unread");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            totalMessages = data.getInt("total");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            newMessages = data.getInt("new");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            storedMessages = data.getInt("stored");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

}
