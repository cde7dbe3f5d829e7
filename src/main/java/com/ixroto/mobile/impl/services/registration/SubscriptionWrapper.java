/*
 * Parses a subscribe response body into plain fields and lists, and separately copies any TURN
 * credentials from such a body into the shared Config. The constructor reads the object under
 * "subscribeResponse" and only fails on malformed JSON, a missing "subscribeResponse" object or a
 * missing integer "statusCode". Every other key is optional, and its field keeps its default when
 * absent. getTurnCredentials is independent of the parsed fields: it re-parses the body it is
 * given and writes static Config values that later ICE setup can read.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionWrapper {

    private String subscription;
    private int statusCode;
    /**
     * Stays 0 when the response carries no "retryAfter", so callers cannot tell an absent value
     * from an explicit zero.
     */
    private int retryAfter = 0;
    private String notificationType;
    private int expires;
    /**
     * Both lists start empty and only grow while the constructor runs; an absent or empty JSON
     * array leaves them empty rather than null.
     */
    private List<String> serviceList = new ArrayList<String>();
    private String localization;
    private String notificationChannel;
    private List<String> assignedServiceList = new ArrayList<String>();
    private String TAG = "SubscriptionWrapper";

    /**
     * For example, {"subscribeResponse":{"statusCode":200}} yields statusCode 200, retryAfter 0,
     * expires 0, null strings and two empty lists.
     */
    public SubscriptionWrapper(String jsonBody) throws JSONException{
          JSONObject json = new JSONObject(jsonBody);
          JSONObject jSubResp = json.getJSONObject("subscribeResponse");
          if(jSubResp.has("subscription"))
            setSubscription(jSubResp.getString("subscription"));
          // Read without a has() check, so a response lacking "statusCode" throws JSONException
          // and no wrapper is created.
          setStatusCode(jSubResp.getInt("statusCode"));
          if(jSubResp.has("retryAfter"))
              retryAfter= jSubResp.getInt("retryAfter");
          // Every field parsed inside this block is skipped when "subscriptionParams" is absent,
          // even if "subscription" and "statusCode" were present.
          if(jSubResp.has("subscriptionParams")) {

              JSONObject jSubParam = jSubResp.getJSONObject("subscriptionParams");

              if (jSubParam.has("notificationType"))
                  setNotificationType(jSubParam.getString("notificationType"));

              if (jSubParam.has("expires"))
                  setExpires(jSubParam.getInt("expires"));

              if (jSubParam.has("service")) {
                  JSONArray jService = jSubParam.getJSONArray("service");
                  for (int i = 0; i < jService.length(); i++) {
                      // getString fails with JSONException if an element cannot be read as a
                      // string, aborting the whole constructor.
                      serviceList.add(jService.getString(i));
                  }
              }

              if (jSubParam.has("assignedService")) {
                  JSONArray jAssignService = jSubParam.getJSONArray("assignedService");
                  for (int i = 0; i < jAssignService.length(); i++) {
                      assignedServiceList.add(jAssignService.getString(i));
                  }
              }
              if (jSubParam.has("localization"))
                  setLocalization(jSubParam.getString("localization"));
              if (jSubParam.has("notificationChannel"))
                  setNotificationChannel(jSubParam.getString("notificationChannel"));
          }
    }

    /**
     * Returns the wrapper's own list, so changes made by the caller are visible through later
     * calls.
     */
    public List<String> getAssignedService() {
        return assignedServiceList;
    }

    public int getExpires() {
        return expires;
    }


    public String getLocalization() {
        return localization;
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public int getRetryAfter() {
        return retryAfter;
    }

    public List<String> getService() {
        return serviceList;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getSubscription() {
        return subscription;
    }

    /**
     * Writes to static Config state rather than this object, so every reader of
     * Config.defaultICEUsername and defaultICEPassword sees the latest body passed here.
     */
    public void getTurnCredentials(String jsonBody) throws JSONException{
        JSONObject json = new JSONObject(jsonBody);
        JSONObject jSubResp = json.getJSONObject("subscribeResponse");
        if(jSubResp.has("subscriptionParams")) {
            JSONObject jSubParam = jSubResp.getJSONObject("subscriptionParams");
            // Both values are reset before the credentials are looked up, so a body without
            // "turnCredentials" leaves no pair from an earlier call; a body without
            // "subscriptionParams" leaves Config untouched.
            Config.defaultICEPassword = "";
            Config.defaultICEUsername = "";
            if (jSubParam.has("turnCredentials")) {
                JSONObject jIceUserCredentials = jSubParam.getJSONObject("turnCredentials");
                // Both keys are needed; if only one is present neither is stored, and the two
                // values stay reset.
                if (jIceUserCredentials.has("username") && jIceUserCredentials.has("password")) {
                    Config.defaultICEUsername = jIceUserCredentials.getString("username");
                    Config.defaultICEPassword = jIceUserCredentials.getString("password");
                }
                else
                {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "SPiDR does not provide username and password for TURN server");
                }
            }
        }
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setLocalization(String localization) {
        this.localization = localization;
    }

    public void setNotificationChannel(String notificationChannel) {
        this.notificationChannel = notificationChannel;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }
}
