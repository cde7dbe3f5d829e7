package com.ixroto.mobile.api.services.call;

/**
 * Establishing reports through establishCallSucceeded or establishCallFailed on
 * CallApplicationListener, not through return values.
 */
public interface OutgoingCallInterface extends CallInterface {	
     
     /**
      * establish an outgoing audio call.
      */
     void establishAudioCall();
	
     /**
      * establish an outgoing call.
      * 
      * @param reconnect
      *            - flag passed when establishing the call
      */
     void establishCall(boolean reconnect);
}
