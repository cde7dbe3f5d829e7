/*
 * Sends the user's conference-room requests to the server: create a room (optionally inviting
 * people at once), invite into a room, join, leave and delete a room. Each request method first
 * fetches the user access token and, when it is null, fails the listener without any network call.
 * It then builds query parameters from that token and the room id, and passes a URL path, those
 * parameters and an optional JSON body to HttpExecutor. Results come back through a response
 * parser or a ResponseRequest that wraps the caller's listener. The class is a lazily created
 * singleton and keeps no per-request state.
 */
package com.ixroto.kandy.call.push;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.core.services.common.UrlBuilder;
import com.ixroto.kandy.conference.ConferenceNotificationDispatcher;
import com.ixroto.kandy.conference.response.ConferenceCreateResponseParser;
import com.ixroto.kandy.core.services.mpv.response.ConferenceInviteResponseParser;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;

import org.json.JSONObject;

public class ConferenceService extends ConferenceNotificationDispatcher {

	private final static String TAG = ConferenceService.class.getSimpleName();

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static ConferenceService instance;

	private ConferenceService() {
	}

	/**
	 * Synchronized so that two threads calling this together cannot each create an instance.
	 */
	public static synchronized ConferenceService getInstance() {
		if (instance == null) {
			instance = new ConferenceService();
		}
		return instance;
	}

	/**
	 * The host is read from AnalyticsManager on every call, so a host change there applies to the
	 * next request.
	 */
	public String getHostUrl() {
		return AnalyticsManager.getInstance().getKandyHostURL();
	}

	/**
	 * Chains the version, users, conferences and participants segments in that order;
	 * getEndConferenceUrl builds the identical chain.
	 */
	private String getRegisterEventUrl() {
		return new UrlBuilder().appendVersion().appendUsers().appendConferences().appendParticipants().build();
	}

	private String getEndConferenceUrl() {
		return new UrlBuilder().appendVersion().appendUsers().appendConferences().appendParticipants().build();
	}

	/**
	 * Both createRoomAndInvite (POST) and destroyRoom (DELETE) use this rooms path, so only the
	 * HTTP verb tells the two requests apart.
	 */
	private String getCreateConferenceUrl() {
		return new UrlBuilder().appendVersion().appendUsers().appendConferences().appendRooms().build();
	}

    /* Conference Room */

	private String getInviteUrl() {
		return new UrlBuilder().appendVersion().appendUsers().appendConferences().appendInvite().build();
	}

	@Override
	public void createRoom(final KandyMultiPartyConferenceCreateListener listener) {
		// A plain create is a create-and-invite with null invitees; the adapter drops the two
		// invitee lists and forwards only the room, and it tolerates a null listener in both
		// callbacks.
		createRoomAndInvite(null, new KandyMultiPartyConferenceCreateAndInviteListener() {

			@Override
			public void onRequestSuceeded(KandyMultiPartyConferenceRoom createdConferenceRoom,
					KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees,KandyMultiPartyConferenceFailedInvitees failedInvitees) {

				if (listener != null) {
					listener.onRequestSuceeded(createdConferenceRoom);
				}
			}

			@Override
			public void onRequestFailed(int responseCode, String err) {
				if (listener != null) {
					listener.onRequestFailed(responseCode, err);
				}
			}
		});

	}
    @Override
    public void createRoomAndInvite(KandyMultiPartyConferenceInvitees invitees, KandyMultiPartyConferenceCreateAndInviteListener listener) {
        // With no user token the request is never sent and the listener gets 510.
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        QueryParams qp = RequestFactory.createParams(accessToken);

        // Null invitees leave the body null, so the server gets a create request with no invitee
        // list.
        JSONObject jsonParams = null;
        if (invitees != null) {
            jsonParams = invitees.toJson();
        }

        // The parser reports the room together with the successful and failed invitees to the
        // combined listener.
        HttpExecutor.post(getHostUrl(), getCreateConferenceUrl(), qp, jsonParams,
                new ConferenceCreateResponseParser(listener));
    }

	@Override
	public void leave(String conferenceRoomId, KandyResponseListener listener) {
		String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");
			}
			return;
		}

		// Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		// The room id is added as given. Only invite and join check it for emptiness.
		qp.add("conference_id", conferenceRoomId);

		// Sent with no body; the token and room id travel only in the query string.
		HttpExecutor.post(getHostUrl(), getEndConferenceUrl(), qp, null, new ResponseRequest(listener));
	}

	@Override
	public void destroyRoom(String conferenceRoomId, KandyResponseListener listener) {
		String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");
			}
			return;
		}

		// Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		qp.add("conference_id", conferenceRoomId);

		// DELETE on the rooms path, with the room named by the conference_id query parameter.
		HttpExecutor.delete(getHostUrl(), getCreateConferenceUrl(), qp, null, new ResponseRequest(listener));
	}

	@Override
	public void invite(String conferenceRoomId,
                                                KandyMultiPartyConferenceInvitees invitees,
                                                KandyMultiPartyConferenceInviteListener listener) {
		String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");
			}
			return;
		}

		// TextUtils.isEmpty is true for both null and "", so either one fails with 510. This check
		// runs after the token check, so a missing token is reported first.
		if (TextUtils.isEmpty(conferenceRoomId)) {
			KandyLog.e(TAG, "inviteUsersToRoom:  invalid room id");
			if (listener != null) {
				listener.onRequestFailed(510, "room id can not be null");
			}
			return;
		}

		// Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		qp.add("conference_id", conferenceRoomId);

        // Null invitees fail with 511, and a null result from toJson fails with 501, so a caller
        // can tell the two cases apart by code.
        if (invitees == null){
            KandyLog.e(TAG, "inviteUsersToRoom:  missing invitees");
            if (listener != null) {
                listener.onRequestFailed(511, "room id can not be null");
            }
            return;
        }

        JSONObject jsonInvitees = invitees.toJson();
        if (jsonInvitees == null){
            KandyLog.e(TAG, "inviteUsersToRoom:  missing invitees");
            if (listener != null) {
                listener.onRequestFailed(501, "failed to parse invitees");
            }
            return;
        }

		// ConferenceInviteResponseParser turns the server reply into callbacks on the invite
		// listener.
		HttpExecutor.post(getHostUrl(), getInviteUrl(), qp, jsonInvitees,
				new ConferenceInviteResponseParser(listener));
	}

	@Override
	public void join(String conferenceRoomId, String kandyUserNickName,
			KandyResponseListener listener) {
		String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "getPersonalAddressBook:  invalid accessToken");
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token");
			}
			return;
		}

		// An empty or null room id fails with 511 before any parameters are built.
		if (TextUtils.isEmpty(conferenceRoomId)) {
			KandyLog.e(TAG, "getPersonalAddressBook:  invalid missing conference id");
			if (listener != null) {
				listener.onRequestFailed(511, "missing conference id");
			}
			return;
		}

		// Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		qp.add("conference_id", conferenceRoomId);
		// The nickname is added as given; it is not checked for null or emptiness.
		qp.add("user_nick_name", kandyUserNickName);
		// Posts to the participants URL with register_for_event set to "true", the same path that
		// leave uses.
		qp.add("register_for_event", Boolean.toString(true));

		// The plain ResponseRequest wrapper only passes success or failure on to the listener.
		HttpExecutor.post(getHostUrl(), getRegisterEventUrl(), qp, null,
				new ResponseRequest(listener));

	}
}
