/*
 * Carries application-defined content instead of a file: a string map of custom data plus an
 * optional push title, serialized next to the base fields. It reports a size of zero and
 * isTransferable returns false. In JSON the push title sits under "push_message" as {"text":
 * title}, and the map is written as the "user_defined" object.
 */
package com.ixroto.kandy.chat.media2;

import com.ixroto.kandy.api.services.chats.IKandyCustomItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomItem extends BaseMediaItem implements IKandyCustomItem {
    private final static String TAG = ContactItem.class.getSimpleName();
    private Map<String, String> customData;
    private String pushTitle;

    public CustomItem() {
        super();
    }

    /**
     * The map reference is stored as given, so later changes by the caller show up here. message
     * stays null because the base constructor without text is used.
     */
    public CustomItem(final Map<String, String> customData, String pushTitle, String mimeType) {
        this.customData = customData;
        this.pushTitle = pushTitle;
        this.mimeType = mimeType;
    }

    @Override
    public boolean isTransferable() {
        return false;
    }

    @Override
    public Map<String, String> getCustomData() {
        return customData;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.CUSTOM;
    }

    @Override
    public long getMediaSize() {
        // Fixed at zero, so the base isTooLarge check compares 0 with the limit.
        return 0l;
    }

    @Override
    public String getPushTitle() {
        return pushTitle;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);

        // The base fields are read first. A push_message without a readable "text" string only
        // logs and leaves pushTitle unchanged.
        if (jsonObject.has("push_message")) {
            try {
                JSONObject jsonObjectPushMessage = jsonObject.getJSONObject("push_message");
                pushTitle = jsonObjectPushMessage.getString("text");
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson: for key: KEY_CUSTOM_ITEM_PUSH err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (jsonObject.has("user_defined")) {
            JSONObject customDataJson;
            Iterator<String> customDataKeys;
            try {
                customDataJson = jsonObject.getJSONObject("user_defined");
                customDataKeys = customDataJson.keys();
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson: for key: KEY_CUSTOM_USER_DEFINED_DATA err: " + e.getMessage());
                e.printStackTrace();
                // Returns early, so customData is not touched when "user_defined" cannot be read
                // as an object.
                return;
            }

            // A map passed to the constructor is kept and merged: JSON keys are added or overwrite
            // existing entries, and keys absent from the JSON stay.
            if (customData == null)
                customData = new HashMap<>(customDataJson.length());

            while (customDataKeys.hasNext()) {
                String key = customDataKeys.next();
                String value;
                // A key whose value can't be read as a string is logged and skipped; the other
                // keys still load.
                try {
                    value = customDataJson.getString(key);
                    customData.put(key, value);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson: for key: " + key + " err: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        if (pushTitle != null) {
            JSONObject jsonObjectPushMessage = new JSONObject();
            try {
                jsonObjectPushMessage.put("text", pushTitle);
                jsonObject.put("push_message", jsonObjectPushMessage);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: for key: KEY_CUSTOM_ITEM_PUSH err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Each map entry becomes a property of the "user_defined" object. A failing entry is
        // logged and the rest are still written.
        if (customData != null) {
            JSONObject customDataJson = new JSONObject();
            Set<String> keys = customData.keySet();
            for (String key : keys) {
                String value = customData.get(key);
                try {
                    customDataJson.put(key, value);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson: for key: " + key + " err: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            try {
                jsonObject.put("user_defined", customDataJson);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson: for key: KEY_CUSTOM_USER_DEFINED_DATA err: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
