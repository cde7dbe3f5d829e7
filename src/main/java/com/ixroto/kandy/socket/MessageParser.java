/*
 * Turns one text frame from the websocket into at most one event. parse reads the JSON, checks a
 * message_type field, and passes non-notification messages whole to the event factory as websocket
 * events, while notifications are unwrapped into their message body and pushType before becoming
 * push events. Every rejection is logged and returns null rather than an empty list, so callers
 * must handle null.
 */
package com.ixroto.kandy.socket;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.c.c.m.events.EventFactory;
import com.ixroto.kandy.chat.media.PushType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    private static final String TAG = MessageParser.class.getSimpleName();

    public static ArrayList<IKandyEvent> parse(String message) {
        KandyLog.d(TAG, "handleMessage: message: " + message);

        // Stays null on each rejected path; only a successful event replaces it with a one-element
        // list.
        ArrayList<IKandyEvent> result = null;

        if (message == null) {
            KandyLog.e(TAG, "handleMessage: message: " + message);
        } else {

            JSONObject jsonMessage = null;
            try {
                jsonMessage = new JSONObject(message);
            } catch (JSONException e1) {
                KandyLog.e(TAG, "handleMessage:  this notification isn't from Web Scocket " +
                        "Notification service, ignore it. "
                        + e1.getLocalizedMessage(), e1);
                return result;
            }

            if (!jsonMessage.has("message_type")) {
                KandyLog.e(TAG, "handleMessage:  message_type not found. this notification isn't from Web Scocket " +
                        "Notification service, ignore it");
                return result;
            }

            String messageType = null;
            try {
                // If this throws, messageType stays null and the isEmpty check below rejects the
                // message.
                messageType = jsonMessage.getString("message_type");
            } catch (JSONException e1) {
                KandyLog.e(TAG, "handleMessage:  " + e1.getLocalizedMessage(), e1);
            }

            if (TextUtils.isEmpty(messageType)) {
                KandyLog.e(TAG, "handleMessage:  message_type not found. this notification isn't from Web Scocket " +
                        "Notification service, ignore it");
                return result;
            }


            IKandyEvent parsedMessage = null;

            // The match ignores case, so "Notification" also counts as a notification; any other
            // non-empty value goes to the websocket factory.
            if (!messageType.equalsIgnoreCase("notification")) {
                // Anything other than a notification is a websocket management message.
                KandyLog.d(TAG, "handleMessage:  websocket management message received");
                parsedMessage = EventFactory.createWebSocketEvent(jsonMessage);
            } else if (messageType.equalsIgnoreCase("notification")) {
                KandyLog.d(TAG, "handleMessage:  notification message received");

                JSONObject jsonBodyMessage = null;
                PushType pushType = null;

                try {
                    jsonBodyMessage = jsonMessage.getJSONObject("message");
                    // pushType is read as a string and parsed to an int, e.g. "3" becomes 3,
                    // before mapping to PushType; a missing field or non-object message body ends
                    // parsing with null.
                    int i = Integer.parseInt(jsonMessage.getString("pushType"));
                    pushType = PushType.fromInt(i);
                } catch (JSONException e) {
                    KandyLog.e(TAG, "handleMessage:  " + "message_type not found. this notification isn't from Web Scocket " +
                            "Notification service, ignore it");
                    return result;
                }

                parsedMessage = EventFactory.createPushEvent(jsonBodyMessage, pushType);
            }

            // A null from either factory is logged and also yields a null result.
            if (parsedMessage == null) {
                KandyLog.w(TAG, "handleMessage: failed to create event from " + jsonMessage);
            } else {
                result = new ArrayList<IKandyEvent>(1);
                result.add(parsedMessage);
            }

        }
        return result;
    }
}
