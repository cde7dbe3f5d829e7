/*
 * Holds the fields every chat media item shares (MIME type, text message and an extra JSON object)
 * and converts them to and from a JSON object; subclasses extend initFromJson and toJson by
 * calling these first. The JSON keys are "mimeType", "text" and "additional_data". toJson writes
 * only non-null fields, and initFromJson reads each key on its own, so a missing key leaves that
 * field as it was. isTooLarge compares the subclass-reported size with the chat service's
 * configured limit.
 */
package com.ixroto.kandy.chat.media2;

import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.media.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMediaItem implements JsonSerializable,
                                               IKandyMediaItem
{
    private static final String TAG = BaseMediaItem.class.getSimpleName();
 // String which describes the media item
    protected String mimeType;
    protected String message;
    protected JSONObject additionalData;

    public BaseMediaItem() {
        super();
    }

    public BaseMediaItem(String message) {
        super();
        this.message = message;
    }

    public boolean isTooLarge() {
        // Bytes are divided by 1,000,000, so the limit is read in decimal megabytes. For example,
        // 2,500,000 bytes gives 2.5, which is too large for a limit of 2 but not for 3; a size
        // equal to the limit is not too large.
        return getMediaSize() / 1000000f > KandyCore.getInstance().getServices().getChatService().getSettings()
                .getMediaMaxSize();
    }

    @Override
    public JSONObject getAdditionalData() {
        return additionalData;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public void initFromJson(JSONObject contentObject)
    {
        // A null object only logs and returns, leaving every field as it is.
        if(contentObject == null) 
        {
            KandyLog.e(TAG,"initFromJson: jsonObject: "+contentObject );
            return;
        }
        try 
        {
            mimeType = contentObject.getString("mimeType");
        } catch (JSONException e) 
        {
            KandyLog.d(TAG, "initFromJson: "+e.getLocalizedMessage());
        }
        try 
        {
            message = contentObject.getString("text");
        } catch (JSONException e)
        {
            KandyLog.w(TAG, "initFromJson: "+e.getLocalizedMessage());
        }
        try 
        {
            additionalData =contentObject.getJSONObject("additional_data");
        } catch (JSONException e)
        {
            KandyLog.w(TAG, "initFromJson: "+e.getLocalizedMessage());
        }
    }

    @Override
    public void setAdditionalData(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    @Override
    public JSONObject toJson() {
        // Returns an empty object when all three fields are null.
        JSONObject messageObject = new JSONObject();

        if (mimeType != null) 
        {
            try 
            {
               messageObject.put("mimeType", mimeType);
            } catch (JSONException e)
            {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(),e);
            }
        }

        if (message != null) 
        {
            try 
            {
               messageObject.put("text", message);
            } catch (JSONException e) 
            {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(),e);
            }
        }

        if (additionalData != null) 
        {
            try 
            {
                messageObject.put("additional_data", additionalData);
            } catch (JSONException e) 
            {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(),e);
            }
        }

        return messageObject;
    }

}
