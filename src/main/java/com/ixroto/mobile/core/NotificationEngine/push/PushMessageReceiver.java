/*
 * Receives push notifications for one topic and republishes call events. handleNotification checks
 * the eventType entry, asks TopicMapper for the topic registered for that type, and publishes the
 * same NotificationData there through Publisher; other event types are only logged as warnings.
 */
package com.ixroto.mobile.core.NotificationEngine.push;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.Publisher;
import com.ixroto.mobile.core.NotificationEngine.TopicMapper;

public class PushMessageReceiver extends MessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    public PushMessageReceiver(String topicName) {
        super(topicName);
    }

    @Override
    public void handleNotification(NotificationData notificationData) {

        // Only an eventType equal to "call" is republished; any other value ends at the warning
        // below.
        if(notificationData.getData("eventType").equals("call"))
        {
            try {
                Publisher.publishMessage(TopicMapper.getInstance().
                        getTopicNameForEventType(notificationData.getDataString("eventType")), notificationData);
            }catch (MobileException e){
                LogManager.log(Constants.LogLevel.ERROR, TAG, "handleNotification error : " + e.getMessage());
            }
        }else {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Unexpected event type received : " + notificationData.getData("eventType"));
        }
    }
}
