/*
 * Base for private event items that writes the item's reason under "type". PrivateMessageEvent
 * reads that key back to choose the item subclass, and subclasses add their own fields.
 */
package com.ixroto.kandy.messaging.events;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrivateItem implements PrivateEventItem {


    private static final String TAG = PrivateItem.class.getSimpleName();


    @Override
    public JSONObject toJson() {
        // A fresh object on each call, which subclasses extend.
        JSONObject item = new JSONObject();
        try {
            item.put("type", getReason());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return item;
    }
}
