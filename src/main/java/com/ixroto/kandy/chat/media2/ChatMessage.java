/*
 * Abstract chat message event that carries one media item plus sender and recipient records, and
 * converts itself to and from JSON. Outgoing messages are built through the constructors.
 * initFromJson fills a received message: it sets the recipient as a group or a contact, reads the
 * sender, and picks the concrete media item class from "contentType". It then hands the "message"
 * object to that item's own initFromJson. toJson goes the other way: it adds the message type, the
 * session user's id, the destination or group id and the content type to the base event JSON, then
 * wraps the result under a top-level "message" key.
 */
package com.ixroto.kandy.chat.media2;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatMessage extends BaseEvent implements IKandyMessage {

    private static final String TAG = ChatMessage.class.getSimpleName();

    protected BaseMediaItem mediaItem;
    protected KandyRecord recipient;
    protected KandyRecord sender;
    /**
     * False for messages built through the constructors and set true by initFromJson, so it marks
     * messages that were parsed from received JSON; setIncoming can override either value.
     */
    protected boolean isIncoming;

    /**
     * Builds an outgoing text message; sender stays null until set, and toJson does not read it
     * anyway because it takes the sender from the current session.
     */
    public ChatMessage(KandyRecord recipient, String message) {
        this.recipient = recipient;
        this.mediaItem = new TextItem(message);
        this.isIncoming = false;
    }
    
    public ChatMessage(KandyRecord recipient, IKandyMediaItem item) {
    	// Runs the text constructor first so recipient and the incoming flag are set, then
    	// replaces its placeholder TextItem with the given item; the cast needs a BaseMediaItem,
    	// and a null item leaves mediaItem null.
    	this(recipient, item != null ? item.getMessage() : null);
        this.mediaItem = (BaseMediaItem)item;
    }

    @Override
    public EventType getEventType() {
        return EventType.CHAT_MESSAGE;
    }

    @Override
    public IKandyMediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public KandyRecord getRecipient() {
        return recipient;
    }

    @Override
    public KandyRecord getSender() {
        return sender;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        String recipient;
        // The presence of "group_id" alone picks a group recipient; only the group id goes through
        // KandyRecord.normalize, while the destination is used as received.
        boolean isGroup = data.has("group_id");
        if (isGroup) {
            try {
                recipient = KandyRecord.normalize(data.getString("group_id"));
                this.recipient = new KandyRecord(recipient, KandyRecordType.GROUP);
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.w(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
            }
        } else {
            try {
                recipient = data.getString("destination");
                this.recipient = new KandyRecord(recipient, KandyRecordType.CONTACT);
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
            }
        }
        String sender = null;
        try {
            // The sender comes from the nested "sender" object's "full_user_id"; if either is
            // missing, the sender field keeps its earlier value.
            JSONObject senderObj = data.getJSONObject("sender");
            sender = senderObj.getString("full_user_id");
            this.sender = new KandyRecord(sender, KandyRecordType.CONTACT);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        // Set even when recipient or sender parsing failed above.
        isIncoming = true;

        String dataType = null;
        try {
            dataType = data.getString("contentType");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        // Without a content type the method returns before touching mediaItem, so it keeps its
        // earlier value.
        if (dataType == null) {
            KandyLog.w(TAG, "initFromJson:  no data type (contentType) in massage");
            return;
        }

        JSONObject contentData = null;
        try {
            // If "message" is missing, contentData stays null and is still handed to the chosen
            // item's initFromJson below.
            contentData = data.getJSONObject("message");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        // More robust to non existing values
        KandyMessageMediaItemType mimeType = KandyMessageMediaItemType.UNKNOWN;
        try {
            // Locale.US keeps the upper-casing independent of the device locale, so "image"
            // becomes IMAGE on every device; a name with no matching constant throws, is caught,
            // and leaves UNKNOWN, which falls to the default branch.
            mimeType = KandyMessageMediaItemType.valueOf(dataType.toUpperCase(Locale.US));
        } catch (Exception e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        switch (mimeType) {
            case FILE:
                mediaItem = new FileItem();
                break;
            case CONTACT:
                mediaItem = new ContactItem();
                break;
            case LOCATION:
                mediaItem = new LocationItem();
                break;
            case TEXT:
                mediaItem = new TextItem("");
                break;
            case IMAGE:
            	mediaItem = new ImageItem();
            	break;
			case VIDEO:
				mediaItem = new VideoItem();
				break;
			case AUDIO:
				mediaItem = new AudioItem();
				break;
			case CUSTOM:
				mediaItem = new CustomItem();
				break;
            // Unknown types get an empty text item and return early, so the content object is
            // never parsed.
            default: {
                KandyLog.w(TAG, "initFromJson:  unknown mime type in massage");
                mediaItem = new TextItem("");
                return;
            }
        }
        // Each branch above creates a new item with default fields, which this call fills from the
        // content object.
        mediaItem.initFromJson(contentData);
    }

    @Override
    public boolean isIncoming() {
        return isIncoming;
    }
	
	public void setIncoming(boolean isIncoming) {
		this.isIncoming = isIncoming;
	}

	public void setMediaItem(IKandyMediaItem data) {
		mediaItem = (BaseMediaItem) data;
	}

	public void setRecipient(KandyRecord recipient) {
		this.recipient = recipient;
	}

	public void setSender(KandyRecord sender) {
		this.sender = sender;
	}
	
    @Override
    public JSONObject toJson() {
        // Starts from the base event JSON and adds the message fields to it.
        JSONObject data = super.toJson();
        try {
            data.put("messageType", getMessageType());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        // The sender written is the logged-in session user's id, not the sender field, and it is
        // left out when that id is null.
        String mySender = Kandy.getSession().getKandyUser().getUserId();
        if (mySender != null) {
            try {
                data.put("sender", mySender);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        JSONObject contentJson = null;
        if (recipient != null && recipient.getUri() != null) {
            // Group recipients go out as "group_id" holding the user name and others as
            // "destination" holding the full URI, the same keys initFromJson reads; nothing is
            // written when the recipient or its URI is null.
            if (KandyRecordType.GROUP.equals(recipient.getType())) {
                try {
                    data.put("group_id", recipient.getUserName());
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            } else {
                try {
                    data.put("destination", recipient.getUri());
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
        if (mediaItem != null) {
            contentJson = mediaItem.toJson();
            try {
                // Lower-cased to mirror the upper-casing in initFromJson, e.g. IMAGE is sent as
                // "image".
                data.put("contentType", mediaItem.getMediaItemType().toString().toLowerCase(Locale.ENGLISH));
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        JSONObject message = new JSONObject();
        try {
            // With no media item contentJson is null, and org.json's put with a null value leaves
            // "message" out of the event object.
            data.put("message", contentJson);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            // The result nests the event object under a top-level key, giving {"message": {event
            // fields, "message": {content}}}.
            message.put("message", data);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return message;
    }
}
