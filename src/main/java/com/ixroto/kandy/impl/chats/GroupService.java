/*
 * Exposes the group API as a lazily created singleton that adds no logic of its own. Every method
 * forwards its arguments unchanged to the group module, fetched from KandyCore on each call, and
 * passes the caller's listener through so that results arrive through it. No arguments are
 * validated here, so null or empty group ids and participant lists reach the group module as
 * given. getSettings is the only method that returns a value directly. The two download methods
 * differ in that the full-image call adds a fixed flag and the thumbnail call adds a size.
 */
package com.ixroto.kandy.impl.chats;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

/**
 * Singleton that delegates the group API to the group module.
 *
 * @see IKandyGroupService
 *
 */
public class GroupService implements IKandyGroupService {

    /**
     * Null until the first getInstance call creates it.
     */
    private static GroupService instance = null;

    private static final String TAG = GroupService.class.getSimpleName();

    private GroupService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that two threads calling it first cannot each construct an instance.
     */
    public synchronized static GroupService getInstance() {
        if (null == instance) {
            instance = new GroupService();
        }
        return instance;
    }

    @Override
    public void addParticipants(KandyRecord groupId, List<KandyRecord> participants,
                                KandyGroupResponseListener responseListener) {
        // The participants list is handed over as is, and no copy or duplicate removal is made
        // here.
        KandyCore.getInstance().getModules().getGroupModule().addParticipants(groupId, participants, responseListener);
    }

    @Override
    public void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().createGroup(groupParams, responseListener);
    }

    @Override
    public void destroyGroup(KandyRecord groupId, KandyResponseListener responseListener) {
        // Takes the plain KandyResponseListener, as leaveGroup does, rather than the
        // group-specific listener used by most other calls.
        KandyCore.getInstance().getModules().getGroupModule().destroyGroup(groupId, responseListener);
    }

    @Override
    public void downloadGroupImage(KandyRecord groupId, final KandyResponseProgressListener responseListener) {
        // Passes a fixed true flag to the group module, which the thumbnail variant below does not
        // take.
        KandyCore.getInstance().getModules().getGroupModule().downloadGroupImage(groupId, true, responseListener);
    }

    @Override
    public void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize, final KandyResponseProgressListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().downloadGroupImageThumbnail(groupId, thumbnailSize, responseListener);
    }

    @Override
    public void getGroupById(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().getGroupById(groupId, responseListener);
    }

    @Override
    public void getMyGroups(KandyGroupsResponseListener responseListener) {
        // Needs no group id, and its listener type is the plural KandyGroupsResponseListener
        // rather than the single-group one.
        KandyCore.getInstance().getModules().getGroupModule().getMyGroups(responseListener);
    }

    @Override
    public KandyGroupSettings getSettings() {
        return KandyCore.getInstance().getModules().getGroupModule().getSettings();
    }

    @Override
    public void leaveGroup(KandyRecord groupId, KandyResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().leaveGroup(groupId, responseListener);
    }

    @Override
    public void muteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        // muteGroup and unmuteGroup act on the whole group, while the participant variants take a
        // list of records.
        KandyCore.getInstance().getModules().getGroupModule().muteGroup(groupId, responseListener);
    }

    @Override
    public void muteParticipants(KandyRecord groupId, List<KandyRecord> participants,
                                 KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().muteParticipants(groupId, participants, responseListener);
    }

    @Override
    public void registerNotificationListener(KandyGroupServiceNotificationListener notificationListener) {
        // Registration and removal both go to the group module, and this class keeps no list of
        // listeners itself.
        KandyCore.getInstance().getModules().getGroupModule().registerNotificationListener(notificationListener);
    }

    @Override
    public void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().removeGroupImage(groupId, responseListener);
    }

    @Override
    public void removeParticipants(KandyRecord groupId, List<KandyRecord> participants,
                                   KandyGroupResponseListener responseListener) {
        // Has the same argument shape as addParticipants, and the participant list goes to the
        // module unchanged.
        KandyCore.getInstance().getModules().getGroupModule().removeParticipants(groupId, participants, responseListener);
    }

    @Override
    public void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().unmuteGroup(groupId, responseListener);
    }

    @Override
    public void unmuteParticipants(KandyRecord groupId, List<KandyRecord> participants,
                                   KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().unmuteParticipants(groupId, participants, responseListener);
    }

    @Override
    public void unregisterNotificationListener(KandyGroupServiceNotificationListener notificationListener) {
        KandyCore.getInstance().getModules().getGroupModule().unregisterNotificationListener(notificationListener);
    }

    @Override
    public void updateGroup(KandyRecord groupId, KandyGroupParams groupParams,
                            KandyGroupResponseListener responseListener) {
        // updateGroup takes a full KandyGroupParams, while updateGroupName and updateGroupImage
        // below each change a single attribute.
        KandyCore.getInstance().getModules().getGroupModule().updateGroup(groupId, groupParams, responseListener);
    }

    @Override
    public void updateGroupImage(KandyRecord groupId, Uri groupImageUri,
                                 KandyGroupResponseListener responseListener) {
        // The image Uri is forwarded without being checked here.
        KandyCore.getInstance().getModules().getGroupModule().updateGroupImage(groupId, groupImageUri, responseListener);
    }

    @Override
    public void updateGroupName(KandyRecord groupId, String newName, KandyGroupResponseListener responseListener) {
        KandyCore.getInstance().getModules().getGroupModule().updateGroupName(groupId, newName, responseListener);
    }
}
