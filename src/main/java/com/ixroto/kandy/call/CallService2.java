package com.ixroto.kandy.call;

import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Singleton facade over the core call module. Nothing is checked here: arguments, including nulls,
 * are forwarded as given, and results come back unchanged.
 */
public class CallService2 implements IKandyCallService{

	private static final String TAG = CallService2.class
		    .getSimpleName();

    private static CallService2 instance = null;
	
    private CallService2(){
    	KandyLog.d(TAG, "initialize "+TAG);
    }
	
    /**
     * Synchronized lazy creation, so concurrent first callers receive the same instance.
     */
    public synchronized static CallService2 getInstance(){
        if(instance == null){
        	instance = new CallService2();
        }
        return instance;
    }

    /**
     * Returns nothing, so the result of associating the DID is available only through the
     * listener.
     */
    @Override
    public void associateDID(String did,KandyResponseListener listener){
           KandyCore.getInstance().getModules().getCallModule().associateDID(did, listener);
    }

    /**
     * Returns the module's call object. Here the callee is a plain number string, while the VoIP
     * and SIP trunk variants take a KandyRecord.
     */
    @Override
    public IKandyOutgoingCall createPSTNCall(
		    KandyRecord caller,
		    String callee,
		    KandyOutgoingPSTNCallOptions outgingPSTNCallOption) {
        return KandyCore.getInstance().getModules().getCallModule().createPSTNCall(caller, callee, outgingPSTNCallOption);
    }

    /**
     * Auxiliary method for CEAC SIP Trunk support. Creates <tt>KandyOutgoingSIPTrunkCall</tt> which can be used to initiate SIP trunk call.<br>
     * @param caller caller credentials, such as email and session id
     * @param callee callee credentials, such as email
     * @return <tt>KandyOutgoingSIPTrunkCall</tt> for further initiating.<br>
     */
    @Override
    public IKandyOutgoingCall createSIPTrunkCall(
		    KandyRecord caller,
		    KandyRecord callee) {
        return KandyCore.getInstance().getModules().getCallModule().createSIPTrunkCall(caller, callee) ;
    }

    /**
     * Creates <tt>IKandyCall</tt> which can be used to initiate a VoIP call.<br>
     * @param caller caller credentials, such as email and session id
     * @param callee callee credentials, such as email
     * @param outgingVoipCallOption options for the call.
     * @return <tt>IKandyCall</tt> for further initiating.<br>
     */
    @Override
    public IKandyOutgoingCall createVoipCall(
		    KandyRecord caller,
		    KandyRecord callee,
		    KandyOutgingVoipCallOptions outgingVoipCallOption) {
        return KandyCore.getInstance().getModules().getCallModule().createVoipCall(caller, callee, outgingVoipCallOption);
    }

    /**
     * Returns nothing, so the result of disassociating the DID is available only through the
     * listener.
     */
    @Override
    public void disassociateDID(String did,KandyResponseListener listener){
           KandyCore.getInstance().getModules().getCallModule().disassociateDID(did,listener);
    }

    @Override
    public KandyCallSettings getSettings() {
        return KandyCore.getInstance().getModules().getCallModule().getSettings();
    }

    /**
     * Check if there is any current call
     *
     * @return if there is a call in progress
     */
    @Override
    public boolean isInCall() {
        return KandyCore.getInstance().getModules().getCallModule().isInCall();
    }

    /**
     * Check if there is any current GSM call
     *
     * @return if there is a GSM call in progress
     */
    @Override
    public boolean isInGSMCall() {
        // A separate module query from isInCall.
        return KandyCore.getInstance().getModules().getCallModule().isInGSMCall();
    }

    @Override
    public void registerNotificationListener(
		    KandyCallServiceNotificationListener listener) {
                KandyCore.getInstance().getModules().getCallModule().registerNotificationListener(listener);
    }

    @Override
    public void rotateCameraOrientationToPosition(
		    KandyVideoCallImageOrientation orientation) {
                KandyCore.getInstance().getModules().getCallModule().rotateCameraOrientationToPosition(orientation);
    }

    @Override
    public void unregisterNotificationListener(
		    KandyCallServiceNotificationListener listener) {
                KandyCore.getInstance().getModules().getCallModule().unregisterNotificationListener(listener);
    }
}
