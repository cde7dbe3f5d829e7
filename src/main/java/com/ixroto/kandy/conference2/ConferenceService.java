/*
 * Fronts the multi-party conference operations with a lazily created singleton whose methods pass
 * their arguments unchanged to the conference module fetched from KandyCore on each call. No state
 * is kept here besides the instance itself. Every method returns void, so outcomes reach callers
 * only through the listener they pass in.
 */
package com.ixroto.kandy.conference2;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceService;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class ConferenceService implements IKandyMultiPartyConferenceService{

    private static final String TAG = ConferenceService.class
		    .getSimpleName();

    private static ConferenceService instance = null;
	
    private ConferenceService(){
    	KandyLog.d(TAG, "KandyMultiPartyViewService:  init service ");
    }
	
    /**
     * Synchronized so two threads making the first call cannot both see null and build separate
     * instances.
     */
    public synchronized static ConferenceService getInstance(){
        if(instance == null){
        	instance = new ConferenceService();
        }
        return instance;
    }
    

    @Override
    public void createRoom(
    		KandyMultiPartyConferenceCreateListener litener){
    	// The module is looked up again on every call rather than cached, so the request goes to
    	// whatever modules KandyCore holds at that moment.
    	KandyCore.getInstance().getModules().getConferenceModule().createRoom(litener);
    }


    
    @Override
    public void createRoomAndInvite(
    		KandyMultiPartyConferenceInvitees invitees,
		    KandyMultiPartyConferenceCreateAndInviteListener listener){
    	// Room creation and invitations are handed to the module as one call with a single
    	// listener, instead of createRoom followed by invite.
    	KandyCore.getInstance().getModules().getConferenceModule().createRoomAndInvite(invitees,listener);
    }
    
    
    @Override
    public void destroyRoom(
    		String conferenceId, 
		    KandyResponseListener listener) {
    	KandyCore.getInstance().getModules().getConferenceModule().destroyRoom(conferenceId, listener);
    }



    @Override
    public void invite(
    		String conferenceId,
    		KandyMultiPartyConferenceInvitees invitees,
    		KandyMultiPartyConferenceInviteListener listener){
    	KandyCore.getInstance().getModules().getConferenceModule().invite(conferenceId, invitees,listener);
    }

 
    
    @Override
    public void join(
    		String conferenceId,
		    String nickName,
		    KandyResponseListener listener){
    	// No argument, null included, is checked here before forwarding.
    	KandyCore.getInstance().getModules().getConferenceModule().join(conferenceId, nickName, listener);
    }
    
    
    @Override
    public void leave(
    		String conferenceId, 
		    KandyResponseListener listener){
    	KandyCore.getInstance().getModules().getConferenceModule().leave(conferenceId, listener);
    }

    
    @Override
    public void registerNotificationListener(
		    IKandyMultiPartyConferenceNotificationListener listener) {
    	// Pair with unregisterNotificationListener, which forwards to the same module, to stop
    	// receiving conference notifications.
    	KandyCore.getInstance().getModules().getConferenceModule().registerNotificationListener(listener);
    }

    
    
    @Override
    public void unregisterNotificationListener(
		    IKandyMultiPartyConferenceNotificationListener listener) {
    	KandyCore.getInstance().getModules().getConferenceModule().unregisterNotificationListener(listener);
    }
	
}
