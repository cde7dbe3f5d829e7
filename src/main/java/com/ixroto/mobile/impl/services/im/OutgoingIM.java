package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import org.json.JSONException;
import org.json.JSONObject;

/** This class provides the implementation of the OutgoingImInterface. It
 * provides a means for sending IM's to the server.
 */
public class OutgoingIM extends IMEntity implements OutgoingImInterface {
	private final static String TAG = "OutgoingIM";
  /**
   * Null until the REST response supplies the server's messageId.
   */
  private String id;
  private IMServiceThreadDispatcher threadDispatcher;
  private final String imCreationError = "Outgoing IM creation error";
  private final String imResponseError = "Invalid response for outgoing IM";
  /**
   * @param incomingIM
   * @param message
   *
   * Creates an Outgoing IM that replies to the given incoming IM.
   */
  public OutgoingIM(IncomingIM incomingIM, String message)
  {
    // From and to are swapped so the reply goes back to the sender. Charset, client type and
    // listener are taken from the incoming IM.
    this.setFromAddress(incomingIM.getToAddress());
    this.setToAddress(incomingIM.getFromAddress());
    this.setCharSet(incomingIM.getCharSet());
    this.setMessage(message);
    this.setClientType(incomingIM.getClientType());
    this.setImApplicationListener(incomingIM.getImApplicationListener());
    threadDispatcher = IMServiceThreadDispatcher.getInstance();
  }
  /**
   * @param toAddress
   * @param message
   *
   * Creates a new Outgoing IM to the given address.
   */
  public OutgoingIM(String toAddress, String message) {
	  // Leaves from address, charset, client type and listener unset; IMService.createOutGoingIM
	  // fills in charset, client type and listener.
	  this.setToAddress(toAddress);
	  this.setMessage(message);
	  threadDispatcher = IMServiceThreadDispatcher.getInstance();
  }
  
  /**
   * @return
   *
   * The imRequest JSON body for this IM.
   */
  public JSONObject createJSONRequest() {
    // Builds {"imRequest":{"toUrl","type","message","charset"}}.
    JSONObject jsonObject = new JSONObject();
    JSONObject imRequestObject = new JSONObject();
    try
    {
    	/*this is used only in case of exception has to be generated */
    	dummyExceptionTester();
      imRequestObject.put("toUrl", this.getToAddress());
      imRequestObject.put("type", this.getClientType());
      imRequestObject.put("message", this.getMessage());
      imRequestObject.put("charset", this.getCharSet());
      jsonObject.put("imRequest", imRequestObject);
      
    }
    catch (JSONException e)
    {
      // The listener gets a 4007 failure, but the object is still returned, possibly without
      // imRequest.
      sendFailure(new MobileError(Constants.ErrorCodes.SYSTEM_FAILURE, imCreationError));
      LogManager.log(Constants.LogLevel.ERROR, TAG, "JsonException");
      	}
    return jsonObject;
  }
  
  /**
   * Empty here; an override that throws sends createJSONRequest into its failure path.
   */
  public void dummyExceptionTester() throws JSONException {
	  
  }
  /**
   * @return
   *
   * Get The ID for Outgoing IM.
   */
  @Override
  public String getId() {
    return id;
  }

  public RestManager getRestManager() {
    return RestManager.getInstance();
  }

  /**
   * Posts the IM to the server through the REST Manager. The result is
   * reported to the application listener, either from the REST response or
   * from the IM response notification, whichever arrives last.
   */
  @Override
  public void send() {
	  // Returns at once; building the URL and body and posting both run on the dispatcher thread.
	  threadDispatcher.dispatchTask(new Runnable() {
		
		@Override
		public void run() {
		 String getURL = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/"
		          + Config.userName + "/instantmessage/";
		 RestPostRequest postRequest = new RestPostRequest(createJSONRequest(),
		          getURL);
		  RestResponseHandler responseHandler = new RestResponseHandler("imResponse",
		          "IMSendResponseHandler") {

		        @Override
		        public void onFail(MobileError error) {
		          sendFailure(error);
		        }

		        @Override
		        public void onFinish(RestResponse response) {
		          try {
		            JSONObject jsonObject = null;
		            jsonObject = new JSONObject(response.getResponseBody());
		            JSONObject imJsonObject = jsonObject
		                .getJSONObject("imResponse");
		            // getString and getInt throw if the field is missing, so that case is reported
		            // as 4010 below.
		            String id = imJsonObject.getString("messageId");
		            int statusCode = imJsonObject.getInt("statusCode");
		            if ((statusCode == 0) && (id != null)) {
		              IMService imService = IMService.getInstance();
		              setId(id);
		              // Present means the IM response notification came first and left a
		              // placeholder, so success is reported here. Otherwise this IM is stored
		              // under its id, and the notification receiver reports success later.
		              if (imService.isIMinSentMessageList(id)) {
		                LogManager.log(Constants.LogLevel.INFO, TAG,
		                    "send(IMApplicationListener listener) :: Message was sent");
		                threadDispatcher.dispatchCallback(new Runnable() {
						
						@Override
						public void run() {
							getImApplicationListener().sendSucceeded(OutgoingIM.this);
							
						}
					});
		                
		              } else {
		                imService.addIMtoList(OutgoingIM.this);
		              }
		            } else {
		              LogManager
		                  .log(Constants.LogLevel.ERROR, TAG,
		              "send(IMApplicationListener listener) :: Message failed to send");
		              // A nonzero statusCode is reported as 4007 even when a messageId is present.
		              sendFailure(new MobileError(Constants.ErrorCodes.SYSTEM_FAILURE, imResponseError));
		            }
		          } catch (JSONException e) {
		            LogManager
		            .log(Constants.LogLevel.ERROR, TAG,
		            		"send(IMApplicationListener listener) :: Message failed to send with exception ");
		            sendFailure(new MobileError(Constants.ErrorCodes.MESSAGE_PARSE_FAILURE, "Response cannot be parsed."));
		          }
		        }
		      };
		      try {
		        getRestManager().execute(postRequest, responseHandler);
		      } catch (Exception ex) {
		    	  // A synchronous failure from execute is reported as 4004, carrying the exception
		    	  // message.
		    	  sendFailure(new MobileError(Constants.ErrorCodes.INTERNAL_SERVER_FAILURE, ex.getMessage()));
		    	  LogManager.log(Constants.LogLevel.ERROR, TAG, "Internal Server Error : " + ex.getLocalizedMessage());
		      }
		
		}
	});
  }
  /**
   * Sends failure in case if message was not sent to the server
   * This is an intermediator between IM Object and IM Listener
   */
  public void sendFailure(MobileError error) {
	  final MobileError mobileError = error;
	  threadDispatcher.dispatchCallback(new Runnable() {
		
		@Override
		public void run() {
			getImApplicationListener().sendFailure(OutgoingIM.this, mobileError);
			
		}
	}); 
  }
  /**
   * @param id
   *
   * Sets The ID attribute of the Outgoing IM.
   */
  public void setId(String id) {
    this.id = id;
  }

}
