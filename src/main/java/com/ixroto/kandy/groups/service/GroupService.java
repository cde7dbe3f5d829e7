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

/**
 * Group operations. Except for getGroupSettings, each one returns nothing and hands its outcome to
 * the listener passed in.
 */
public interface GroupService {

    /**
     * Creates a group from parameters alone, with no record supplied by the caller.
     */
    void createGroup2(KandyGroupParams groupParams,
                             KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Creates a group using the given record together with the parameters.
     */
    void createGroupWithParams(KandyRecord group,
                                      KandyGroupParams groupParams,
                                      KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Reports through a plain KandyResponseListener, so the caller receives no group object back.
     * destroyGroup reports through a group listener instead.
     */
    void deleteGroup(KandyRecord group,
                            KandyResponseListener kandyServiceRequestListener);

    void destroyGroup(KandyRecord group,
                             KandyGroupResponseListener groupServiceRequestListener);

    void joinGroup(KandyRecord group,
                          KandyGroupResponseListener groupServiceRequestListener);

    void leaveGroup(KandyRecord group,
                           KandyGroupResponseListener groupServiceRequestListener);

    void updateGroupName(KandyRecord group,
                                String name,
                                KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Reports through a progress listener, not a group listener.
     */
    void setGroupMute(KandyRecord group,
                             boolean mute,
                             KandyResponseProgressListener groupServiceRequestListener);

    /**
     * The admin and participant methods take the group record first and a list of user records
     * second.
     */
    void addAdmins(KandyRecord groupId,
                          List<KandyRecord> admins,
                          KandyGroupResponseListener groupServiceRequestListener);

    void removeAdmins(KandyRecord groupId,
                             List<KandyRecord> admins,
                             KandyGroupResponseListener groupServiceRequestListener);

    void addParticipants(KandyRecord groupId,
                                List<KandyRecord> participants,
                                KandyGroupResponseListener groupServiceRequestListener);

    void removeParticipants(KandyRecord groupId,
                                   List<KandyRecord> participants,
                                   KandyGroupResponseListener groupServiceRequestListener);

    /**
     * Returns its result directly instead of through a listener.
     */
    KandyGroupSettings getGroupSettings();

    void getGroup(KandyRecord group,
                         KandyGroupResponseListener groupServiceRequestListener);

    /**
     * The listener receives the whole list of groups.
     */
    void getGroups(KandyGroupsResponseListener groupServiceRequestsListener);

    void setGroupImage(KandyRecord group, Uri imagePath,
                              KandyGroupResponseListener groupServiceRequestListener);

    void downloadGroupImage(KandyRecord group,
                                   KandyThumbnailSize imageSize,
                                   KandyResponseProgressListener kandyServiceMultipleRequestsListener);

    void getGroupImage(KandyRecord group,
                              KandyResponseListener kandyServiceMultipleRequestsListener);

    /**
     * These two calls are a pair. Only registered listeners receive group notifications.
     */
    void unregisterNotificationListener2(
            KandyGroupServiceNotificationListener notificationListener);

    void registerNotificationListener2(
            KandyGroupServiceNotificationListener notificationListener);
}
