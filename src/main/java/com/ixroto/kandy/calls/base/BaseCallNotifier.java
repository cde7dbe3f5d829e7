/*
 * Fans call-service events out to registered listeners and sends call analytics reports. The
 * listener set is created lazily on first registration, so every relay and unregister checks for
 * null first and does nothing before anyone has registered. Each notification method passes its
 * arguments unchanged to each listener in turn. onIncomingCall additionally sends an analytics
 * report first when AnalyticsManager has reporting enabled.
 */
package com.ixroto.kandy.calls.base;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.analytics.CallAnalyticsReport;
import com.ixroto.kandy.analytics.CallAnalyticsReport.ClientAction;
import com.ixroto.kandy.analytics.ReportFactory;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.calls.service.CallService2;
import com.ixroto.kandy.call.stats.CallWrapper;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseCallNotifier implements KandyCallServiceNotificationListener, CallService2 {
	
	/**
	 * A set, so registering the same listener twice has no effect, and listeners are called in
	 * the order of registration. A listener may add or remove listeners from inside a callback;
	 * the relay goes over the set as it was when it started.
	 */
	protected Set<KandyCallServiceNotificationListener> listeners;
	/**
	 * Starts null and is protected so subclasses can set it; getCurrentCall and the incoming-call
	 * analytics report read it.
	 */
	protected CallWrapper currentCall = null;
    protected static final String LOG_TAG = BaseCallNotifier.class.getSimpleName();
	
	/**
	 * Creates the set on first registration, so listeners stays null until someone registers.
	 */
	@Override
	public void registerNotificationListener(KandyCallServiceNotificationListener listener) {
		if (listeners == null) {
			listeners = new CopyOnWriteArraySet<KandyCallServiceNotificationListener>();
		}
		listeners.add(listener);
	}
    /**
     * Builds a report from the given call and client action and passes it to the shared
     * AnalyticsReporter. The outcome is only logged, so a failed report never reaches the caller
     * or the listeners.
     */
    protected void sendAnalyticsReport(CallWrapper callWrapper, ClientAction clientAction){
        KandyLog.d(LOG_TAG,"prepareAndSendReportData:  ");
        CallAnalyticsReport report = ReportFactory.createFromCall(callWrapper, clientAction);

        AnalyticsReporter.getInstance().sendAnalyticsReport(report, new KandyResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.w(LOG_TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestFailed:  error: "+err+" responseCode: "+responseCode);
            }

            @Override
            public void onRequestSucceded() {
                KandyLog.d(LOG_TAG,"prepareAndSendReportData:sendAnalyticsReport:onRequestSucceded:  ");
            }
        });
    }
	
	/**
	 * Does nothing if no listener was ever registered or if this one is not in the set.
	 */
	@Override
	public void unregisterNotificationListener(KandyCallServiceNotificationListener listener) {
		if (listeners != null) {
		listeners.remove(listener);
		}
	}

	public IKandyCall getCurrentCall() {
		return currentCall;
	}

	/**
	 * Relays the state change to every listener in registration order. An exception thrown by one
	 * listener propagates, and the listeners after it are not called.
	 */
	@Override
	public void onCallStateChanged(KandyCallState newState, IKandyCall call) {
		if (listeners != null) {
			Iterator<KandyCallServiceNotificationListener> it = listeners.iterator();
			while(it.hasNext()){
				it.next().onCallStateChanged(newState, call);
			}
		}
	}
    /**
     * The three GSM relays pass the call and phone number unchanged, under the same rules as
     * onCallStateChanged.
     */
    @Override
    public void onGSMCallConnected(IKandyCall call, String phoneNumber) {
        if (listeners != null) {
            Iterator<KandyCallServiceNotificationListener> it = listeners.iterator();
            while(it.hasNext()){
                it.next().onGSMCallConnected(call, phoneNumber);
            }
        }
    }

    @Override
    public void onGSMCallDisconnected(IKandyCall call, String phoneNumber) {
        if (listeners != null) {
            Iterator<KandyCallServiceNotificationListener> it = listeners.iterator();
            while(it.hasNext()){
                it.next().onGSMCallDisconnected(call, phoneNumber);
            }
        }
    }

    @Override
    public void onGSMCallIncoming(IKandyCall call, String phoneNumber) {
        if (listeners != null) {
            Iterator<KandyCallServiceNotificationListener> it = listeners.iterator();
            while(it.hasNext()){
                it.next().onGSMCallIncoming(call, phoneNumber);
            }
        }
    }

	/**
	 * When analytics reporting is enabled, a SPIDR_INCOMING_CALL report built from currentCall is
	 * sent before any listener is told of the call.
	 */
	@Override
	public void onIncomingCall(IKandyIncomingCall call) {
        if(AnalyticsManager.getInstance().isAnalyticsReportEnabled()){
            sendAnalyticsReport(currentCall, ClientAction.SPIDR_INCOMING_CALL);
        }
		if (listeners != null) {
			Iterator<KandyCallServiceNotificationListener> it = listeners.iterator();
			while(it.hasNext()){
				it.next().onIncomingCall(call);
				}
			}
	}
	/**
	 * Missed-call, video-state and voice-mail events are relayed the same way, with no analytics
	 * report.
	 */
	@Override
	public void onMissedCall(KandyMissedCallMessage event) {
		if (listeners != null) {
			Iterator<KandyCallServiceNotificationListener> it = listeners.iterator();
			while(it.hasNext()){
				it.next().onMissedCall(event);
				}
			}
	}
	@Override
	public void onVideoStateChanged(IKandyCall call, boolean receivingVideo, boolean sendingVideo) {
		if (listeners != null) {
			Iterator<KandyCallServiceNotificationListener> it = listeners.iterator();
			while(it.hasNext()){
				it.next().onVideoStateChanged(call, receivingVideo, sendingVideo);
				}
			}
	}
	@Override
	public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage event) {
		if (listeners != null) {
			Iterator<KandyCallServiceNotificationListener> it = listeners.iterator();
			while(it.hasNext()){
				it.next().onWaitingVoiceMailCall(event);
				}
			}
	}
	
	
}
