/*
 * Group operations that each take a listener instead of returning a result. Most calls that change
 * a group report the updated KandyGroup through KandyGroupResponseListener. Leaving and destroying
 * use the no-data KandyResponseListener, and image downloads report progress and then a file Uri.
 * Group events reach the listeners added with registerNotificationListener until they are
 * unregistered.
 */
package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import java.util.List;

/**
 * Group chat service: groups, their participants, image and mute state, and group events.
 */
public interface IKandyGroupService {

    /**
     * Builds a new group from the params, and the created group comes back through the listener.
     */
    void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener listener);

    void getMyGroups(KandyGroupsResponseListener listener);

    void getGroupById(KandyRecord groupId, KandyGroupResponseListener listener);

    void updateGroup(KandyRecord groupId, KandyGroupParams groupParams, KandyGroupResponseListener listener);

    void updateGroupName(KandyRecord groupId, String newName, KandyGroupResponseListener listener);

    void updateGroupImage(KandyRecord groupId, Uri groupImageUri, KandyGroupResponseListener listener);

    void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener listener);

    /**
     * Full image and thumbnail downloads share KandyResponseProgressListener. The thumbnail call
     * also takes a KandyThumbnailSize, whose only constant is MEDIUM.
     */
    void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener listener);

    void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);

    /**
     * The participant calls take a list, so one request can add, remove, mute or unmute several
     * records.
     */
    void addParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);

    void removeParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);

    void muteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);

    void unmuteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);

    void muteGroup(KandyRecord groupId, KandyGroupResponseListener listener);

    void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener listener);

    void leaveGroup(KandyRecord groupId, KandyResponseListener listener);

    void destroyGroup(KandyRecord groupId, KandyResponseListener listener);

    void registerNotificationListener(KandyGroupServiceNotificationListener listener);

    void unregisterNotificationListener(KandyGroupServiceNotificationListener listener);

    KandyGroupSettings getSettings();
}
