/*
 * Turns a server JSON response into KandyGroup objects and hands them to whichever listener the
 * constructor received. A response with a "groups" array is parsed element by element into a list
 * for the list listener. Any other response is parsed as one group for the single-group listener.
 * Within a group only group_id is required. Other fields that are missing or malformed are logged
 * and skipped. Members and owners are merged into one participant list, and participants without a
 * usable user id are dropped.
 */
package com.ixroto.kandy.groups.parser;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParticipant;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media2.ImageItem;
import com.ixroto.kandy.response.BaseRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupResponseParser extends BaseRequest {

    private static final String TAG = GroupResponseParser.class.getSimpleName();

    /**
     * Exactly one of these two fields is set, depending on the constructor used. The other stays
     * null, and the null checks in parseResponse rely on that.
     */
    private KandyGroupResponseListener groupListener;
    private KandyGroupsResponseListener groupsListener;

    public GroupResponseParser(KandyGroupResponseListener listener) {
        super(listener);
        groupListener = listener;
    }

    public GroupResponseParser(KandyGroupsResponseListener listener) {
        super(listener);
        groupsListener = listener;

    }

    /**
     * A missing group_id throws JSONException out of this method. In parseResponse that fails the
     * whole response, including every other group in a list.
     */
    private KandyGroup parseGroup(final JSONObject inputJSON)
            throws JSONException, KandyIllegalArgumentException {


        KandyGroup group = new KandyGroup();
        String groupId = KandyRecord.normalize(inputJSON.getString("group_id"));
        group.setGroupId(new KandyRecord(groupId, KandyRecordType.GROUP));

        try {
            String name = inputJSON.getString("group_name");
            group.setGroupName(name);

        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        try {
            // An empty object has names() == null, so "group_image": {} leaves the group without
            // an image rather than creating an empty ImageItem.
            JSONObject inputImage = inputJSON.getJSONObject("group_image");
            if (inputImage.names() != null) {
                ImageItem image = new ImageItem();
                image.initFromJson(inputImage);
                group.setGroupImage(image);

            }

        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        try{
            int maxMemebers = inputJSON.getInt("max_members");
            group.setMaxMembers(maxMemebers);

        } catch (JSONException e){
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        try{
            // The value is passed straight to Date, so it is taken as milliseconds since the
            // epoch.
            long creationTime = inputJSON.getLong("creation_time");
            group.setCreationDate(new Date(creationTime));
        } catch (JSONException e){
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        try{
            group.setGroupMute(inputJSON.getBoolean("muted"));
        }catch (JSONException e){
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage());
        }

        KandyGroupParticipant currentParticipant;
        List<KandyGroupParticipant> participants = new ArrayList<KandyGroupParticipant>();

        // If "members" is present but not an array, or an element is not an object, the
        // JSONException escapes and the whole response fails.
        if (inputJSON.has("members")) {

            JSONArray jsonParticipants = inputJSON.getJSONArray("members");
            for (int j = 0; j < jsonParticipants.length(); j++) {

                currentParticipant = GroupResponseParser.this.parseParticipant(jsonParticipants.getJSONObject(j));
                if (currentParticipant != null) {
                    participants.add(currentParticipant);
                } else {
                    KandyLog.e(TAG, "parseSingleGroup: null participant");
                }
            }
        }

        // Owners are appended after members without de-duplication. For example, members [a, b]
        // and owners [a] yield a, b, a, with only the third entry marked admin.
        if (inputJSON.has("owners")) {

            JSONArray jsonOwners = inputJSON.getJSONArray("owners");
            for (int k = 0; k < jsonOwners.length(); k++) {

                currentParticipant = GroupResponseParser.this.parseParticipant(jsonOwners.getJSONObject(k));
                if (currentParticipant != null) {
                    currentParticipant.setAdmin(true);
                    participants.add(currentParticipant);
                } else {
                    KandyLog.e(TAG, "parseSingleGroup: null admin");
                }
            }
        }

        group.setGroupParticipants(participants);

        return group;

    }

    /**
     * Returns null when full_user_id is missing or KandyRecord rejects it, and callers skip that
     * entry. The muted flag is optional.
     */
    private KandyGroupParticipant parseParticipant(final JSONObject inputJSON) {

        KandyGroupParticipant currentParticipant = null;
        try {
            KandyRecord currentUser = null;
            String idTemp = inputJSON.getString("full_user_id");
            currentUser = new KandyRecord(idTemp);

            currentParticipant = new KandyGroupParticipant(currentUser);

        } catch (JSONException e) {
            KandyLog.w(TAG, "parseSingleParticipant:  " + e.getLocalizedMessage());
            return null;
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "parseSingleParticipant:  " + e.getLocalizedMessage(), e);
            return null;
        }

        try{
            boolean isMute = inputJSON.getBoolean("muted");
            // When "muted" is absent, the participant keeps whatever mute default
            // KandyGroupParticipant has.
            currentParticipant.setMute(isMute);
        } catch (JSONException e){
            KandyLog.w(TAG, "parseSingleParticipant:  " + e.getLocalizedMessage());


        }
        return currentParticipant;

    }

    @Override
    public void parseResponse(final JSONObject response) {
        // A null response goes to onFailure with code 501, and no listener method is called
        // here.
        if (response == null) {
            onFailure(501, " empty response");
            return;
        }

        try {
            // The presence of the "groups" key alone selects list parsing. If only the
            // single-group listener is set, the list is still parsed but no success callback runs.
            if(response.has("groups")){
                JSONArray each = response.getJSONArray("groups");
                List<KandyGroup> groups = new ArrayList<KandyGroup>(each.length());
                for (int i = 0; i < each.length(); i++) {
                    KandyGroup group = parseGroup(each.getJSONObject(i));
                    groups.add(group);
                }
                if (groupsListener != null) {
                    groupsListener.onRequestSucceded(groups);
                }

            } else {

                // Without a "groups" key, the response object itself is the group. If only the
                // list listener is set, no success callback runs.
                KandyGroup group = parseGroup(response);
                if (groupListener != null) {
                    groupListener.onRequestSucceded(group);

                }
            }

        } catch (KandyIllegalArgumentException | JSONException e) {
            KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            // Failures are reported with code 80000 to whichever listener is set.
            if (groupListener != null) {
                groupListener.onRequestFailed(80000, "Invalid response from server");
            }
            if (groupsListener != null) {
                groupsListener.onRequestFailed(80000, "Invalid response from server");
            }

        }
    }
}
