/*
 * Handles push messages delivered to the app and registers or clears the device's push token on
 * the server. register takes a wake lock, checks that a listener is held and that the intent
 * carries a parseable "message" JSON. It combines that JSON with the pushType extra into one event
 * through EventFactory and passes it to the held listener's handleEvents. The wake lock is
 * released before each return and before a bad pushType is rethrown. requestPushToken stores the
 * token in the core registry and then, like unregister with an empty token, calls
 * sendPushCredentials, which POSTs the token, bundle id and platform to the push credentials path.
 */
package com.ixroto.kandy.call.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.listener.ListenerHolder;
import com.ixroto.kandy.c.c.m.events.EventFactory;
import com.ixroto.kandy.chat.media.PushType;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.platform.device.DeviceInfoProvider;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends ListenerHolder {

    private static final String TAG = PushService.class.getSimpleName();

    private static PushService instance = null;

    /**
     * Static, so one wake lock is shared by every register call; it is created from the Context of
     * the first call.
     */
    private static PowerManager.WakeLock wakeLock;

    private PushService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public String getHostUrl() {
        return AnalyticsManager.getInstance().getKandyHostURL();
    }

    /**
     * Build the body for the SendPushCredentials JSON body.
     *
     * @param token - the Push token
     * @return JSONObject - the body
     */
    private JSONObject buildPushCredentialsBody(String token) {
        KandyLog.d(TAG, "buildBodyForsendPushCredentials: ");
        // Resulting shape: push_platform, client_sw_version and a nested credentials object
        // holding token and bundle_id.
        JSONObject body = new JSONObject();
        try {
            JSONObject credJson = new JSONObject();
            credJson.put("token", token);

            DeviceInfoProvider deviceManager = DeviceInfoProvider.getInstance();
            String bundleID = deviceManager.getDeviceInfo().getBundleId();
            credJson.put("bundle_id", bundleID);

            String platformStr = DeviceInfoProvider.getInstance().getDeviceInfo().getDeviceFamily();
            body.put("push_platform", platformStr);

            // The same client_sw_version value is also sent as a query parameter in
            // sendPushCredentials; keep the two in step.
            body.put("client_sw_version", 399);
            body.put("credentials", credJson);
        } catch (JSONException e) {
            KandyLog.e(TAG, "buildBodyForsendPushCredentials:  " + e.getLocalizedMessage(), e);
        }
        return body;
    }

    public static synchronized PushService getInstance() {
        if (null == instance) {
            instance = new PushService();
        }
        return instance;
    }

    @Override
    public void register(Context context, Intent data, KandyResponseListener listener) {
        KandyLog.d(TAG, "handlePushNotification: intent: " + data);

        // A partial wake lock keeps the CPU running while the screen may be off, so the push can
        // be handled before the device sleeps.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "kandy_gcm_wake_lock");
        }
        // Acquired before any check, and Android wake locks are reference-counted by default, so
        // every exit below must release it once to balance this acquire.
        wakeLock.acquire();

        // With no listener set on the holder there is nothing to deliver events to, so the call
        // fails with ERROR_KANDY_SDK_NOT_INITIALIZED.
        if (getListener() == null) {
            if (wakeLock != null) {
                wakeLock.release();
            }
            KandyLog
                    .e(TAG, "handlePushNotification: SDK isn't initialized, make sure you call Kandy.initialize API");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_KANDY_SDK_NOT_INITIALIZED,
                        "SDK isn't initialized, make sure you call Kandy.initialize API");
            }
            return;
        }

        if (data == null) {
            if (wakeLock != null) {
                wakeLock.release();
            }
            KandyLog.e(TAG, "handlePushNotification: intent data is null");
            if (listener != null) {
                listener.onRequestFailed(511, "intent data is null");
            }
            return;
        }

        Bundle extras = data.getExtras();
        if (null == extras) {
            if (wakeLock != null) {
                wakeLock.release();
            }
            KandyLog.e(TAG, "handlePushNotification: intent Bundle data is null");
            if (listener != null) {
                listener.onRequestFailed(511, "intent Bundle data is null");
            }
            return;
        }

		// Get the notification JSON.
		JSONObject dataJson = null;
		// Only an intent with a "message" extra is accepted; a missing extra or text that is not a
		// JSON object fails with 511.
		if (extras.containsKey("message")) {
			try {
				// The data is under 1 item in the bundle - "message"
				String dataStr = extras.getString("message");
				dataJson = new JSONObject(dataStr);
			} catch (JSONException e) {
				if (wakeLock != null) {
					wakeLock.release();
				}
				KandyLog.w(TAG,
						"handlePushNotification:  this notification isn't from Kandy servers, ignore it. " + e
								.getLocalizedMessage(), e);
				if (listener != null) {
					listener.onRequestFailed(511,
							"this notification isn't from Kandy servers, ignore it. " + e.getLocalizedMessage());
				}
				return;
			}
		} else {
			if (wakeLock != null) {
				wakeLock.release();
			}
			KandyLog.w(TAG, "handlePushNotification:  message not found. this notification isn't from Kandy servers ");
			if (listener != null) {
				listener.onRequestFailed(511,
						"this notification isn't from Kandy servers, ignore it. ");
			}

			return;
		}

		// Read as a String extra; a missing extra gives null.
		String pushType = extras.getString("pushType");
		KandyLog.d(TAG, "handlePushNotification:  received push type: " + pushType);

		// An empty push type defaults to type 2
		PushType passiveType;
		try {
			// TextUtils.isEmpty also treats a missing (null) pushType as empty, so both become 2.
			// A value such as "7" parses to 7, while non-numeric text throws
			// NumberFormatException, which is rethrown after the lock is released.
			passiveType = PushType.fromValue(Integer.parseInt(TextUtils.isEmpty(pushType) ?
                "2" : pushType));
		} catch (NumberFormatException e) {
			if (wakeLock != null) {
				wakeLock.release();
			}
			throw e;
		}

		// A null event means the JSON and type don't form a supported event, and the call fails
		// with ERROR_EVENT_TYPE_NOT_SUPPORTED.
		IKandyEvent event = EventFactory.createPushEvent(dataJson, passiveType);

		if (event == null) {
			if (wakeLock != null) {
				wakeLock.release();
			}
			KandyLog.w(TAG, "handlePushNotification:  this notification isn't from Kandy servers, SDK ignore it");
			if (listener != null) {
				listener.onRequestFailed(KandyErrorCodes.ERROR_EVENT_TYPE_NOT_SUPPORTED,
						"this notification isn't from Kandy servers, SDK ignore it");
			}
			return;
		}
		KandyLog.d(TAG, "handlePushNotification:  passive type: " + passiveType + " type: " + event.getEventType());

		// put event to the list
		ArrayList<IKandyEvent> events = new ArrayList<IKandyEvent>(1);
		events.add(event);

        // getListener is read again here, so a listener removed since the first check is still
        // caught.
        if (getListener() != null) {
            // The lock is released only after handleEvents returns, so it covers the whole
            // handling.
            getListener().handleEvents(events, listener);
            if (wakeLock != null) {
                wakeLock.release();
            }
        } else {
            if (wakeLock != null) {
                wakeLock.release();
            }
            KandyLog
                    .e(TAG, "handlePushNotification: SDK isn't initialized, make sure you call Kandy.initialize API");
            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_KANDY_SDK_NOT_INITIALIZED,
                        "SDK isn't initialized, make sure you call Kandy.initialize API");
            }
            return;
        }
    }

    /* KANDY PUSH */
    private String getPushCredentialsUrl() {
        return KandyBuildConfig.version + "/devices/credentials/push";
    }

    @Override
    public void unregister(final KandyResponseListener listener) {
        KandyLog.d(TAG, "disablePushNotification: ");
        // Sends an empty token string, so the server receives the usual credentials body with
        // token "".
        sendPushCredentials("", listener);
    }

    /**
     * The registration id is stored before it is sent, so it stays saved even if the send fails on
     * a missing token or device id.
     */
    @Override
    public void requestPushToken(String registrationId, final KandyResponseListener listener) {
        // Save the token
        KandyCore.getInstance().getRegistry().getDevice().setPushGCMRegistrationId(registrationId);

        // Send the token to the server
        sendPushCredentials(registrationId, listener);

    }

    public void sendPushCredentials(String registrationId, final KandyResponseListener listener) {
        KandyLog.d(TAG, "sendPushCredentials: registrationId: " + registrationId);
        // Both a user token and a registered device id are required; each missing value fails the
        // listener (510, 501) before any request is built.
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendPushCredentials(String, KandyResponseListener):  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        String kandyDeviceId = KandyCore.getInstance().getRegistry().getDevice().getKandyDeviceId();
        if (kandyDeviceId == null) {
            KandyLog.e(TAG, "sendPushCredentials(String, KandyResponseListener):  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(501, "invalid device ID");
            }
            return;
        }

        // Query parameters
		QueryParams qp = RequestFactory.createParams(accessToken);
		qp.add("device_id", kandyDeviceId);
		qp.add("client_sw_version", 399);

		// The device family is sent as client_sw_type here and also as push_platform in the body.
		String clientSWType = DeviceInfoProvider.getInstance().getDeviceInfo().getDeviceFamily();
		qp.add("client_sw_type", clientSWType);

        JSONObject body = buildPushCredentialsBody(registrationId);

        // POST with the device and version details in the query and the credentials JSON as the
        // body; ResponseRequest passes the result to the listener.
        HttpExecutor.post(getHostUrl(), getPushCredentialsUrl(), qp, body, new ResponseRequest(
                listener));

    }
}
