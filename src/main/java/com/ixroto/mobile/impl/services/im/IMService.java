/*
 * Builds outgoing IMs with UTF-8 and client type A2 and keeps a map of sent IMs keyed by server
 * message id. Its constructor creates the receiver for the "spidr_im" topic and subscribes it. The
 * map is shared with the receiver and with OutgoingIM's send result handling. Whichever of the
 * REST send result and the IM response notification arrives first records the id. The one that
 * arrives later reports success.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.HashMap;

/** This class provides the implementation of the ImServiceInterface. It can be
 * used to create IM objects and for subscribing for incoming IM's.
 */
public class IMService implements ImServiceInterface {
	private static final String TAG = "IMService";
	public static IMService instance = null;
	private IM_MessageReceiver im_MessageReceiver;
	/**
	 * A value may be null: the receiver stores a null placeholder when the response notification
	 * arrives before the send result.
	 */
	private HashMap<String,OutgoingIM> sentMsgList;
	private ImApplicationListener applicationListener;
	private IMService() {
		// Obtained through a protected factory method, which a subclass can override to supply a
		// different receiver.
		im_MessageReceiver = createMessageSubscriber();
		
		sentMsgList = new HashMap<String,OutgoingIM>();
		im_MessageReceiver.subscribe();
	}
	
	public static IMService getInstance() {
		if (IMService.instance == null) {
			IMService.instance = new IMService();
			
			LogManager.log(Constants.LogLevel.INFO, TAG, "IM Service initialized");
		}
		return IMService.instance;
	}
	
	public void addIMtoList(OutgoingIM imObject) {
		// Overwrites any existing entry for the same id, including a null placeholder.
		sentMsgList.put(imObject.getId(),imObject);
	}
	
	protected IM_MessageReceiver createMessageSubscriber() {
		return new IM_MessageReceiver("spidr_im");
	}
	
	@Override
	public OutgoingIM createOutGoingIM(String message, String toAddress)
			throws MobileException {
		OutgoingIM outGoingIM = null;
		
		// Null or empty message or address is rejected; for example, message "" with address "bob"
		// throws VALIDITY_FAILURE.
		if ((message == null ) || (message.length() == 0) ||(toAddress == null ) || (toAddress.length() == 0)) {
			throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE, "Invalid parameters for " + "outgoingIM");
		}
		
		outGoingIM = new OutgoingIM(toAddress, message);
		outGoingIM.setCharSet("UTF-8");
		outGoingIM.setClientType("A2");
		// Takes the listener current at creation time; a later setIMApplication call does not
		// change IMs already built.
		outGoingIM.setImApplicationListener(applicationListener);
		
		return outGoingIM;
	}
	@Override
	public OutgoingIM createOutGoingIM(String message, String toAddress,
			String charset, String clientType) throws MobileException {
		OutgoingIM outGoingIM = null;
		// Message and address are validated first; a null charset or clientType then throws
		// NullPointerException rather than MobileException.
		outGoingIM = createOutGoingIM(message, toAddress);
		// Only UTF-8 and the A2 client type are supported
		if(!charset.equals("UTF-8") ||  (!clientType.equals("A2"))) {
			throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE, "Invalid parameters for outgoingIM");
		}
		return outGoingIM;
	}
    protected ImApplicationListener getApplicationListener() {
        return applicationListener;
      }

    public HashMap<String,OutgoingIM> getSentMsgList() {
    	return sentMsgList;
    }
    
    /**
     * containsKey is true even for a null placeholder, which is how the sender learns that the
     * response came first.
     */
    public boolean isIMinSentMessageList(String id) {
    	if(sentMsgList.containsKey(id)) {
    		return true;
    	} else 
    		return false;
    }
    protected void removeMessageFromList(String messsageId) {
    	sentMsgList.remove(messsageId);
    }
	@Override
	public void setIMApplication(ImApplicationListener imApplicationInterface) {
		this.applicationListener = imApplicationInterface;
	}	

}
