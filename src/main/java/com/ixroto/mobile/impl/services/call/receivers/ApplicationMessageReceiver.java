/*
 * Turns "application" topic notifications into work on the call service thread. The event type is
 * read at once on the delivering thread, and the reaction runs later as a task. Inside that task
 * the call service is looked up afresh, so it matches the login current at that time.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;

import java.util.Iterator;

/**
 * Handles the "application" topic, the SDK's own life cycle events, for the call service that
 * CallServiceProvider picks for the current login:
 * <ul>
 * <li>notificationServiceStarted: the notification service is bound, so the call service may send
 * what waited for it (notificationAndroidServiceBinded).</li>
 * <li>enteredBackGround / comesForeGround: every active call is told it is paused or resumed.</li>
 * </ul>
 */
public class ApplicationMessageReceiver extends MessageReceiver {

    private static final String TAG = "ApplicationMessageReceiver";

    private CallServiceThreadDispatcher threadDispatcher;

    public ApplicationMessageReceiver(String topicName) {
        super(topicName);
        // The shared call service dispatcher, so these tasks use the same worker thread as the
        // call notification tasks.
        threadDispatcher = CallServiceThreadDispatcher.getInstance();
    }

    @Override
    public void handleNotification(NotificationData data) {
        // Read here so that only the string, not the notification data, is captured by the task.
        final String eventType = data.getDataString(ImplementationConstants.EventType.KEY);
        LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Looked up inside the task rather than at construction, because one receiver
                // serves both call services and the login type may change in between.
                CallServiceBase callService = CallServiceProvider.createCallService();
                if (ImplementationConstants.EventType.EVENT_NOTIFICATION_SERVICE_STARTED.equals(eventType)) {
                    callService.notificationAndroidServiceBinded();
                } else if (ImplementationConstants.EventType.EVENT_BACKGROUND.equals(eventType)) {
                    // Every call in the active list is told, whatever its state; with no active
                    // calls nothing happens.
                    Iterator iterator = callService.getActiveCalls().listIterator();
                    while (iterator.hasNext()) {
                        ((Call) iterator.next()).paused();
                    }
                } else if (ImplementationConstants.EventType.EVENT_FOREGROUND.equals(eventType)) {
                    Iterator iterator = callService.getActiveCalls().listIterator();
                    while (iterator.hasNext()) {
                        ((Call) iterator.next()).resumed();
                    }
                } else {
                    // Unknown types land here and are only logged, including a null type, since
                    // each comparison calls equals on the constant.
                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Unexpected event type received : " + eventType);
                }
            }
        });
    }
}
