/*
 * Sends the group chat requests to the Kandy host, each authorized by the user access token and,
 * for a single group, naming that group by group_id. Calls that return a group parse through
 * GroupResponseParser, while destroy and leave only signal success through ResponseRequest. Create
 * and update go through sendGroupParams, which may run an upload before the request. Image
 * downloads likewise chain a group lookup before the transfer. One KandyGroupSettings instance is
 * shared by getSettings and the download path logic.
 */
package com.ixroto.kandy.call.push;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.c.c.media.MediaTransferManager;
import com.ixroto.kandy.chat.media2.FileItem;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.groups.GroupNotificationDispatcher;
import com.ixroto.kandy.groups.parser.GroupResponseParser;
import com.ixroto.kandy.http.CancelableExecutor;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.network.HttpMethod;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Kandy group chat module: the group requests (answered with the group, or the groups, as
 * GroupResponseParser reads them) and the group events, passed on to the registered listeners by
 * GroupNotificationDispatcher. A group image is uploaded as content first and then set on the
 * group as its group_image item; an empty item removes it.
 */
public class GroupServiceImpl extends GroupNotificationDispatcher {

    private static final String TAG = GroupServiceImpl.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance, the same way as in the other service
     * wrappers.
     */
    private static GroupServiceImpl instance = null;

    /**
     * getSettings hands out this same object, so changes a caller makes to it, such as to the
     * download path builder, decide where downloadImage writes.
     */
    private final KandyGroupSettings settings = new KandyGroupSettings();

    private GroupServiceImpl() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public static synchronized GroupServiceImpl getInstance() {
        if (instance == null) {
            instance = new GroupServiceImpl();
        }
        return instance;
    }

    public String getHostUrl() {
        return AnalyticsManager.getInstance().getKandyHostURL();
    }

    private String getGroupsUrl() {
        return KandyBuildConfig.version + "/users/chatgroups";
    }

    private String getGroupUrl() {
        // The paths nest: getMembersMuteUrl(true) gives the version prefix plus
        // /users/chatgroups/chatgroup/members/mute.
        return getGroupsUrl() + "/chatgroup";
    }

    private String getMembersUrl() {
        return getGroupUrl() + "/members";
    }

    private String getMuteUrl(boolean muted) {
        return getGroupUrl() + (muted ? "/mute" : "/unmute");
    }

    private String getMembersMuteUrl(boolean muted) {
        return getMembersUrl() + (muted ? "/mute" : "/unmute");
    }

    private String getLeaveUrl() {
        return getGroupUrl() + "/leave";
    }

    private QueryParams createParams() {
        return RequestFactory.createParams(RequestFactory.getAccessToken(RequestFactory.RequestType.USER));
    }

    private QueryParams createGroupParams(KandyRecord group) {
        QueryParams params = createParams();
        // A null group is sent with a null group_id instead of throwing.
        params.add("group_id", group == null ? null : group.getUri());
        return params;
    }

    /**
     * A null list gives an empty array; each element must be non-null, since getUri is called on
     * it.
     */
    private static JSONArray toUris(List<KandyRecord> records) {
        JSONArray uris = new JSONArray();
        if (records != null) {
            for (KandyRecord record : records) {
                uris.put(record.getUri());
            }
        }
        return uris;
    }

    /**
     * Sends a request whose body carries the group params: group_name when set, and group_image
     * when an image is set. A new local image is uploaded first; an upload failure fails the
     * request.
     */
    private void sendGroupParams(final HttpMethod method, final String path, final QueryParams params,
                                 final KandyGroupParams groupParams, final GroupResponseParser response) {
        final IKandyImageItem image = groupParams.getGroupImage();
        Uri imageUri = groupParams.getImageUri();
        // The body is built inside the Runnable, so when an upload runs first the item is
        // serialized only after the upload has succeeded.
        final Runnable send = new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    if (groupParams.getGroupName() != null) {
                        body.put("group_name", groupParams.getGroupName());
                    }
                    if (image != null) {
                        // The cast requires the image to be a FileItem; any other IKandyImageItem
                        // throws ClassCastException here.
                        body.put("group_image", ((FileItem) image).toJson());
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged; the request still goes out with whatever fields
                    // were put before it.
                    KandyLog.e(TAG, "sendGroupParams: " + e.getLocalizedMessage(), e);
                }
                HttpExecutor.executeAsync(CancelableExecutor.Priority.MASTER, method, getHostUrl(), path, params, body, response);
            }
        };
        // Uploads only for a real new image URI. With no URI, or with the REMOVE_IMAGE marker, the
        // request is sent at once with the item as it stands.
        if (image != null && imageUri != null && !KandyGroupParams.REMOVE_IMAGE.equals(imageUri)) {
            MediaTransferManager.getInstance().uploadFile(image, new KandyUploadProgressListener() {
                // Upload progress is ignored; the caller only hears the final group result.
                @Override
                public void onProgressUpdate(IKandyTransferProgress progress) {
                }

                @Override
                public void onRequestSucceded() {
                    send.run();
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    // An upload failure goes to the parser's failure path with the upload's code,
                    // and no group request is sent.
                    response.onRequestFailed(responseCode, err);
                }
            });
        } else {
            send.run();
        }
    }

    @Override
    public void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener listener) {
        // POSTs to the collection path with no group_id, while updateGroup below PUTs to the
        // single-group path with one.
        sendGroupParams(HttpMethod.POST, getGroupsUrl(), createParams(), groupParams, new GroupResponseParser(listener));
    }

    @Override
    public void updateGroup(KandyRecord group, KandyGroupParams groupParams, KandyGroupResponseListener listener) {
        sendGroupParams(HttpMethod.PUT, getGroupUrl(), createGroupParams(group), groupParams, new GroupResponseParser(listener));
    }

    @Override
    public void updateGroupName(KandyRecord group, String name, KandyGroupResponseListener listener) {
        // Builds fresh params with only the name set, so the rename goes through the same path as
        // a full update.
        KandyGroupParams groupParams = new KandyGroupParams();
        groupParams.setGroupName(name);
        updateGroup(group, groupParams, listener);
    }

    @Override
    public void updateGroupImage(KandyRecord group, Uri imagePath, KandyGroupResponseListener listener) {
        KandyGroupParams groupParams = new KandyGroupParams();
        try {
            // The URI is checked here; a rejected URI fails the listener with 511 and the
            // exception message, and no request is sent.
            groupParams.setGroupImageUri(imagePath);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "updateGroupImage: " + e.getLocalizedMessage(), e);
            if (listener != null) {
                listener.onRequestFailed(511, e.getLocalizedMessage());
            }
            return;
        }
        updateGroup(group, groupParams, listener);
    }

    @Override
    public void removeGroupImage(KandyRecord group, KandyGroupResponseListener listener) {
        // Passes the REMOVE_IMAGE marker, which sendGroupParams recognizes so that it skips the
        // upload.
        updateGroupImage(group, KandyGroupParams.REMOVE_IMAGE, listener);
    }

    @Override
    public void destroyGroup(KandyRecord group, KandyResponseListener listener) {
        // ResponseRequest gives only success or failure: no group comes back from destroy or
        // leave.
        HttpExecutor.delete(getHostUrl(), getGroupUrl(), createGroupParams(group), null, new ResponseRequest(listener));
    }

    @Override
    public void leaveGroup(KandyRecord group, KandyResponseListener listener) {
        HttpExecutor.post(getHostUrl(), getLeaveUrl(), createGroupParams(group), null, new ResponseRequest(listener));
    }

    private void setGroupMute(KandyRecord group, boolean muted, KandyGroupResponseListener listener) {
        // Mute and unmute differ only in the path suffix and carry no body.
        HttpExecutor.put(getHostUrl(), getMuteUrl(muted), createGroupParams(group), null, new GroupResponseParser(listener));
    }

    @Override
    public void muteGroup(KandyRecord group, KandyGroupResponseListener listener) {
        setGroupMute(group, true, listener);
    }

    @Override
    public void unmuteGroup(KandyRecord group, KandyGroupResponseListener listener) {
        setGroupMute(group, false, listener);
    }

    private void setParticipantsMute(KandyRecord group, List<KandyRecord> participants, boolean muted,
                                     KandyGroupResponseListener listener) {
        // The members travel in the body as a JSON array of URIs, unlike removeParticipants, which
        // puts them in the query.
        JSONObject body = new JSONObject();
        try {
            body.put("members", toUris(participants));
        } catch (JSONException e) {
            KandyLog.e(TAG, "setParticipantsMute: " + e.getLocalizedMessage(), e);
        }
        HttpExecutor.put(getHostUrl(), getMembersMuteUrl(muted), createGroupParams(group), body, new GroupResponseParser(listener));
    }

    @Override
    public void muteParticipants(KandyRecord group, List<KandyRecord> participants, KandyGroupResponseListener listener) {
        setParticipantsMute(group, participants, true, listener);
    }

    @Override
    public void unmuteParticipants(KandyRecord group, List<KandyRecord> participants, KandyGroupResponseListener listener) {
        setParticipantsMute(group, participants, false, listener);
    }

    @Override
    public void addParticipants(KandyRecord group, List<KandyRecord> participants, KandyGroupResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("members", toUris(participants));
        } catch (JSONException e) {
            KandyLog.e(TAG, "addParticipants: " + e.getLocalizedMessage(), e);
        }
        HttpExecutor.post(getHostUrl(), getMembersUrl(), createGroupParams(group), body, new GroupResponseParser(listener));
    }

    /**
     * A DELETE carries no body, so the members go in the query, comma separated.
     */
    @Override
    public void removeParticipants(KandyRecord group, List<KandyRecord> participants, KandyGroupResponseListener listener) {
        QueryParams params = createGroupParams(group);
        // For records with URIs a and b, the loop builds a,b: a comma goes before every URI except
        // the first. A null or empty list sends an empty members value.
        StringBuilder members = new StringBuilder();
        if (participants != null) {
            for (KandyRecord participant : participants) {
                if (members.length() > 0) {
                    members.append(',');
                }
                members.append(participant.getUri());
            }
        }
        params.add("members", members.toString());
        HttpExecutor.delete(getHostUrl(), getMembersUrl(), params, null, new GroupResponseParser(listener));
    }

    @Override
    public KandyGroupSettings getSettings() {
        // Returns the shared instance itself, not a copy made here.
        return settings;
    }

    @Override
    public void getGroupById(KandyRecord group, KandyGroupResponseListener listener) {
        HttpExecutor.get(getHostUrl(), getGroupUrl(), createGroupParams(group), null, new GroupResponseParser(listener));
    }

    @Override
    public void getMyGroups(KandyGroupsResponseListener listener) {
        HttpExecutor.get(getHostUrl(), getGroupsUrl(), createParams(), null, new GroupResponseParser(listener));
    }

    /**
     * Looks the group up, then downloads its image (or the thumbnail of the given size) to the
     * path the group settings give for it.
     */
    private void downloadImage(KandyRecord group, final boolean fullImage, final KandyThumbnailSize imageSize,
                               final KandyResponseProgressListener listener) {
        // Two requests run in sequence: the group is fetched first because the image item and its
        // server UUID come from the group reply.
        getGroupById(group, new KandyGroupResponseListener() {
            @Override
            public void onRequestSucceded(KandyGroup kandyGroup) {
                IKandyImageItem image = kandyGroup.getImage();
                // Without an image or a server UUID there is nothing to fetch, so the listener
                // fails with ERROR_ILLEGAL_ARGUMENT and no transfer starts.
                if (image == null || image.getServerUUID() == null) {
                    if (listener != null) {
                        listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT, "The group has no image");
                    }
                    return;
                }
                // The path builder is told through !fullImage whether the path is wanted for a
                // thumbnail.
                File destination = settings.getDownloadMediaPathBuilder().downloadAbsolutPath(kandyGroup, image, !fullImage);
                // The destination is stored on the item before the transfer starts: as the data
                // URI for a full image, and as the thumbnail URI otherwise.
                if (fullImage) {
                    ((FileItem) image).setLocalDataUri(Uri.fromFile(destination));
                    MediaTransferManager.getInstance().downloadFile(image, true, listener);
                } else {
                    ((FileItem) image).setLocalThumbnailUri(Uri.fromFile(destination));
                    MediaTransferManager.getInstance().downloadThumbnail(image, imageSize, listener);
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                // A failed lookup passes the server's code and message straight through.
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }
        });
    }

    @Override
    public void downloadGroupImage(KandyRecord group, boolean fullImage, KandyResponseProgressListener listener) {
        // When fullImage is false this fetches the MEDIUM thumbnail; for a full image the size is
        // not used.
        downloadImage(group, fullImage, KandyThumbnailSize.MEDIUM, listener);
    }

    @Override
    public void downloadGroupImageThumbnail(KandyRecord group, KandyThumbnailSize imageSize,
                                            KandyResponseProgressListener listener) {
        // Always fetches a thumbnail, at the size the caller gives.
        downloadImage(group, false, imageSize, listener);
    }
}
