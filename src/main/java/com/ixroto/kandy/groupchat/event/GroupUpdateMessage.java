/*
 * Models the event in which a group's name or image changes, plus who made the change.
 * initFromJson reads the group id through GroupChatMessage, then fills a new KandyGroupParams from
 * "group_name" and "group_image", and builds a KandyRecord from "updater". Each field has its own
 * try block, so absent fields are logged as warnings and left unset. An image object with no keys
 * is read as a removal, not as a missing image.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventType;
import com.ixroto.kandy.chat.media2.ImageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a group update message in a group conversation.
 */
public class GroupUpdateMessage extends GroupChatMessage implements IKandyGroupUpdated {

    private static final String TAG = GroupUpdateMessage.class.getSimpleName();
    private KandyRecord updater;
    /**
     * Created anew on every initFromJson call, so it is non-null afterwards even when no group
     * field is present.
     */
    private KandyGroupParams groupParams;

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_UPDATE_MESSAGE;
    }

    @Override
    public KandyGroupParams getGroupParams() {
        return groupParams;
    }

    @Override
    public KandyRecord getUpdater() {
        return updater;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        groupParams = new KandyGroupParams();
        try {
            // A missing name leaves the name unset in groupParams, so it can be told apart from a
            // rename.
            groupParams.setGroupName(data.getString("group_name"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
        try {
            JSONObject imageInJson = data.getJSONObject("group_image");
            // org.json returns null from names() for an object with no keys, which sends
            // "group_image": {} down the removal branch.
            if (imageInJson.names() != null) {
                ImageItem image = new ImageItem();
                image.initFromJson(imageInJson);
                groupParams.setGroupImage(image);
            } else {
                // an empty image object means the group image was removed
                groupParams.setGroupImageUri(KandyGroupParams.REMOVE_IMAGE);
                groupParams.setGroupImage(null);
            }
        } catch (JSONException e) {
            // A missing "group_image" key leaves both image fields untouched, which differs from
            // the explicit removal above.
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            // Catches a rejection raised anywhere in the image branch; groupParams keeps any name
            // already set.
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            String updaterIn = data.getString("updater");
            updater = new KandyRecord(updaterIn);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            // This path logs without the exception, so no stack trace is recorded for a rejected
            // updater.
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }
}
