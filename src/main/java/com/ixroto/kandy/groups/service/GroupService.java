/*
 * Declares the group operations available to callers: creating, updating, leaving and destroying
 * groups, changing name, mute state, participants and image, fetching groups, and notification
 * registration. Most operations report asynchronously through a response listener passed with the
 * call. getSettings is the only method that returns its result directly. Groups and participants
 * are identified by KandyRecord values.
 */
package com.ixroto.kandy.groups.service;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;

import java.util.List;

public interface GroupService {

    /**
     * The result arrives through the group listener as the created group.
     */
    void createGroup(KandyGroupParams groupParams,
                             KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Updates the given group with the parameters.
     */
    void updateGroup(KandyRecord group,
                                      KandyGroupParams groupParams,
                                      KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Reports through a plain KandyResponseListener, so the caller receives no group object back.
     * leaveGroup does the same.
     */
    void destroyGroup(KandyRecord group,
                            KandyResponseListener kandyServiceRequestListener);

    /**
     * Like destroyGroup, this reports only success or failure.
     */
    void leaveGroup(KandyRecord group,
                           KandyResponseListener kandyServiceRequestListener);

    /**
     * The group-returning operations below report through KandyGroupResponseListener, which
     * receives a single group on success.
     */
    void updateGroupName(KandyRecord group,
                                String name,
                                KandyGroupResponseListener groupServiceRequestListener);

    void muteGroup(KandyRecord group,
                             KandyGroupResponseListener groupServiceRequestListener);

    void unmuteGroup(KandyRecord group,
                             KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Takes the group record and the list of participant records to change. The same shape applies
     * to unmuteParticipants, addParticipants and removeParticipants.
     */
    void muteParticipants(KandyRecord groupId,
                          List<KandyRecord> participants,
                          KandyGroupResponseListener groupServiceRequestListener);

    void unmuteParticipants(KandyRecord groupId,
                             List<KandyRecord> participants,
                             KandyGroupResponseListener groupServiceRequestListener);

    void addParticipants(KandyRecord groupId,
                                List<KandyRecord> participants,
                                KandyGroupResponseListener groupServiceRequestListener);

    void removeParticipants(KandyRecord groupId,
                                   List<KandyRecord> participants,
                                   KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Returns synchronously, unlike the callback-based operations.
     */
    KandyGroupSettings getSettings();

    void getGroupById(KandyRecord group,
                         KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Takes no group argument and reports through the list listener, which receives a list of
     * groups.
     */
    void getMyGroups(KandyGroupsResponseListener groupServiceRequestsListener);

    /**
     * The new image is given as an Android Uri.
     */
    void updateGroupImage(KandyRecord group, Uri imagePath,
                              KandyGroupResponseListener groupServiceRequestListener);

    void removeGroupImage(KandyRecord group,
                              KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Downloads the group image; true for the full image.
     */
    void downloadGroupImage(KandyRecord group,
                                   boolean fullImage,
                                   KandyResponseProgressListener kandyServiceMultipleRequestsListener);

    /**
     * Selects the thumbnail by KandyThumbnailSize instead of the full-or-thumbnail flag used by
     * downloadGroupImage. Both report through a progress listener.
     */
    void downloadGroupImageThumbnail(KandyRecord group,
                                   KandyThumbnailSize imageSize,
                                   KandyResponseProgressListener kandyServiceMultipleRequestsListener);

    /**
     * Listeners registered here receive the group notifications such as destroyed, updated,
     * joined, kicked and left.
     */
    void unregisterNotificationListener(
            KandyGroupServiceNotificationListener notificationListener);

    void registerNotificationListener(
            KandyGroupServiceNotificationListener notificationListener);
}
