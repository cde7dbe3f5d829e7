/*
 * SMS message built on ChatMessage: a text sent to a plain destination string with an optional
 * title, serialized as a nested JSON envelope. The destination is kept both as a placeholder
 * record for the parent and as a raw string for the payload.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media2.ChatMessage;
import com.ixroto.kandy.chat.media2.TextItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a SMS
 *
 */
public class KandySMSMessage extends ChatMessage {
    private final static String TAG = KandySMSMessage.class.getSimpleName();

    private String mTitle, mDestination;

    public KandySMSMessage(String destination, String title, String message) throws KandyIllegalArgumentException {
        // The userName/domain constructor rejects an empty domain, so a single space is passed,
        // giving the record URI destination + "@ ". A null destination throws
        // KandyIllegalArgumentException.
        super(new KandyRecord(destination, " "), message);
        mTitle = title;
        mDestination = destination;
    }

    @Override
    public boolean isHistoryEvent() {
        return false;
    }

    @Override
    public JSONObject toJson(){
        JSONObject item = null;
        JSONObject result = super.toJson();

        if(mTitle != null){
            try {
                result.put("source", mTitle);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if(mDestination != null){
            try {
                result.put("destination", mDestination);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (mediaItem != null) {
            item = mediaItem.toJson();
        }
        // the whole object is wrapped into an outer "message" object
        JSONObject message = new JSONObject();
        try {
            result.put("message", item);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            result.put("UUID", getUUID().toString());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            message.put("message", result);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return message;
    }



    public String getDestination() {
        return mDestination;
    }

    public String getMessage() {
        return ((TextItem) getMediaItem()).getMessage();
    }

    @Override
    public KandyMessageType getMessageType() {
        return KandyMessageType.SMS;
    }

    public String getTitle() {
        return mTitle;
    }
}
