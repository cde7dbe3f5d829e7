/*
 * Handles notifications on its topic only while IMService has an application listener; otherwise
 * they are dropped. An "IM" event becomes an IncomingIM that is passed to the listener through the
 * dispatcher. An "IMResponse" is matched by call id against IMService's sent list. Other event
 * types are ignored.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

/**
 * Receives IM and IM response notifications and passes them on to the
 * application listener.
 */
public class IM_MessageReceiver extends MessageReceiver {
	
    private static final String          TAG = "IM_MessageReceiver";
    private IMServiceThreadDispatcher    threadDispatcher;


    public IM_MessageReceiver(String topicName) {
        super(topicName);
        threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    public IMService getImService() {
        return IMService.getInstance();
    }

    @Override
    public void handleNotification(NotificationData notificationData) {
        IMService imService = getImService();
        final ImApplicationListener applicationListener = imService.getApplicationListener();
        if (applicationListener != null) {
            if (notificationData.getData("eventType").equals("IM")) {
                final IncomingIM incomingIM = new IncomingIM(notificationData);
                incomingIM.setImApplicationListener(applicationListener);
                threadDispatcher.dispatchNotification(new Runnable() {
					
					@Override
					public void run() {
						applicationListener.incomingIM(incomingIM);
					}
				});
                
            } else if (notificationData.getData("eventType").equals("IMResponse")) {
				// The call id is cast to String and used as the key into the sent list.
				final String imID = (String) notificationData.getSubData(
						"imresponseNotificationParams", "callid");
				// An absent id means the REST send result has not been seen yet. The null
				// placeholder makes OutgoingIM's result handler find the id and report success
				// itself.
				if (!imService.isIMinSentMessageList(imID)) {
					// Response came before the send result; keep the id so the sender can report success
					imService.getSentMsgList().put(imID, null);
				} else {
					// Taken now: the entry is removed below, before the callback runs.
					final OutgoingImInterface sent = imService.getSentMsgList().get(imID);
					threadDispatcher.dispatchCallback(new Runnable() {
						
						@Override
						public void run() {
							applicationListener.sendSucceeded(sent);
							
						}
					});
					
					// Removing the entry means a repeated response with the same id finds nothing
					// and stores a new null placeholder.
					imService.removeMessageFromList(imID);

				}
			}
        }

    }
}
