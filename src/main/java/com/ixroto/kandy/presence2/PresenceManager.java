/*
 * Adapts callbacks from the mobile presence service into Kandy-side notifications. A single lazily
 * created instance receives each presence change, converts it with PresenceMapper and hands the
 * result to the inherited dispatcher. The outcome of each retrieve, start-watch and stop-watch
 * request goes to its own stored listener. An outcome is dropped when that listener is null. The
 * contact-list form of retrievePresence is not available here and always throws.
 */
package com.ixroto.kandy.presence2;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.presence.PresenceDispatcher;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for Presence. <br>
 * Subscribe and receive Presence notifications. <br>
 */
public class PresenceManager extends PresenceDispatcher
		implements PresenceApplicationListener {

	// ////////////////////////////////////////////////
	// Constants
	// ///////////////////////////////////////////////

	private static final String TAG = PresenceManager.class.getSimpleName();

	// ////////////////////////////////////////////////////////
	// Variables
	// ///////////////////////////////////////////////////////

	private static PresenceManager instance = null;
	
	/**
	 * One listener per request kind, so a start-watch result never reaches the retrieve or
	 * stop-watch listener; each is null-checked before every use.
	 */
	private KandyResponseListener startWatchListener;
	private KandyResponseListener retrieveListener;
	private KandyResponseListener stopWatchListener;


	// ////////////////////////////////////////////////////////
	// Constructor and Singleton
	// ///////////////////////////////////////////////////////

	public static synchronized PresenceManager getInstance() {
		// The method is synchronized, so two threads making the first call still share one
		// instance.
		if (instance == null)
			instance = new PresenceManager();
		return instance;
	}

	/**
	 * Not supported by this implementation.
	 * @param contacts the contacts (in KandyRecord format)
	 * @param kandyPresenceResponseListener The response listener
	 */
	@Override
	public void retrievePresence(ArrayList<KandyRecord> contacts,	KandyPresenceResponseListener kandyPresenceResponseListener) {
		// Throws on every call, whatever the contacts list or listener, so callers must not rely
		// on this overload.
		throw new UnsupportedOperationException();		
	}


	// ////////////////////////////////////////////////////////
	// Implement MobileServices Interface
	// ///////////////////////////////////////////////////////

	@Override
	public void onPresenceStateChanged(
			PresenceInterface spiderPresenceInterface) {
		// in this case it is more than subscribe, but also when presence state is changed
		super.onPresenceChanged(PresenceMapper.toKandyPresence(spiderPresenceInterface));		
	}

	/**
	 * The error's code and message are passed on unchanged, and the listener stays stored after
	 * the call.
	 */
	@Override
	public void retrieveFailed(MobileError mobileError) {		
		if(retrieveListener!=null){
			retrieveListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
		}
	}

	@Override
	public void retrieveSucceeded() {
		if(retrieveListener!=null){
			retrieveListener.onRequestSucceded();
		}
	}

	/**
	 * The parameters list is not forwarded; only the error's code and message reach the listener.
	 */
	@Override
	public void startWatchFailed(MobileError mobileError,List<String> parameters) {
		if(startWatchListener!=null){
			startWatchListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
		}
	}

	@Override
	public void startWatchSucceeded(List<String> parameters) {
		if(startWatchListener!=null){
			startWatchListener.onRequestSucceded();
		}
		
	}

	@Override
	public void stopWatchFailed(MobileError mobileError,List<String> parameters) {
		if(stopWatchListener!=null){
			stopWatchListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
		}
		
	}

	@Override
	public void stopWatchSucceeded(List<String> parameters) {
		if(stopWatchListener!=null){
			stopWatchListener.onRequestSucceded();
		}		
	}
}
