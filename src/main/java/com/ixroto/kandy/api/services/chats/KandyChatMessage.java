/*
 * Chat-typed message built on ChatMessage. After the parent fills its fields from JSON, history
 * events get their direction recomputed by comparing the sender URI with the signed-in user's id.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media2.ChatMessage;

import org.json.JSONObject;

public class KandyChatMessage extends ChatMessage {
    private final static String TAG = KandyChatMessage.class.getSimpleName();

    public KandyChatMessage(KandyRecord destination, IKandyMediaItem item) {
        super(destination,item);
    }
    public KandyChatMessage(KandyRecord destination, String message) {
        super(destination,message);
    }

    @Override
    public KandyMessageType getMessageType() {
        return KandyMessageType.CHAT;
    }

    @Override
    public void initFromJson(JSONObject data){
        super.initFromJson(data);

        // check if message sent from different client : add "isIncoming"
        if(isHistoryEvent){
            String userId = Kandy.getSession().getKandyUser().getUserId();
            // If either the user id or the sender is null, isIncoming keeps whatever value the
            // parent set.
            if(userId != null && sender!=null){
                // Example: user id "a@x" and sender URI "a@x" make isIncoming false, while sender
                // "b@x" makes it true.
                isIncoming = !userId.equals(sender.getUri());
                KandyLog.d(TAG, "initFromJson:  isIncoming = " + isIncoming);
            }
            else
                KandyLog.e(TAG, "initFromJson:  me == null");
        }
    }

}
