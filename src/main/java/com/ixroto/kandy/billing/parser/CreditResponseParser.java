/*
 * Turns the JSON body of a user-credit request into a CreditInfo and hands it to the
 * KandyUserCreditResponseListener held by BaseRequest. parseResponse reads the details object,
 * then passes the packages array to parsePackages, which calls parseProperties for each package,
 * and passes the dids array to parseStrings. Each field is read in its own try block, so a missing
 * or mistyped field is logged as a warning and left at its default instead of failing the whole
 * response. Only a null body or a missing details object ends in onFailure with code 501.
 */
package com.ixroto.kandy.billing.parser;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;
import com.ixroto.kandy.api.services.billing.KandyBillingPackagePropertyName;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.billing.model.BillingPackage;
import com.ixroto.kandy.billing.model.BillingPackageProperty;
import com.ixroto.kandy.billing.model.CreditInfo;
import com.ixroto.kandy.response.BaseRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditResponseParser extends BaseRequest{

    private static final String LOG_TAG = CreditResponseParser.class.getSimpleName();

    /**
     * The constructor's parameter type guarantees the stored listener is a
     * KandyUserCreditResponseListener, which parseResponse relies on when it casts it back.
     */
    public CreditResponseParser(KandyUserCreditResponseListener listener) {
        super(listener);
    }

    /**
     * Copies each entry of the array as a string. An entry that getString rejects is logged and
     * skipped, so the result can be shorter than the input but is never null.
     */
    private ArrayList<String> parseStrings(JSONArray jStrings){
        ArrayList<String> list = new ArrayList<String>();
        for(int index = 0; index < jStrings.length(); index++){
            try {
                String string = jStrings.getString(index);
                list.add(string);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
        }
        return list;
    }

    /**
     * Builds one BillingPackage per JSON object in the array, reading each field independently so
     * a bad field only blanks that field. Strings and dates stay null, numbers stay 0, and
     * properties stays an empty list.
     */
    private ArrayList<IKandyBillingPackage> parsePackages(JSONArray jPackages){
        ArrayList<IKandyBillingPackage> packages = new ArrayList<IKandyBillingPackage>();
        for(int index = 0; index < jPackages.length(); index++){
            JSONObject jPackage = null;
            try {
                jPackage = jPackages.getJSONObject(index);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            // Stops at the first entry that is not an object, so every later entry is dropped, not
            // skipped; packages parsed before it are kept.
            if(jPackage == null){
                break;
            }

            String packageID = null;
            try {
                packageID = jPackage.getString("package_id");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            String packageName = null;
            try {
                packageName = jPackage.getString("meta_package");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            Date startDate = null;
            try {
                // The timestamp goes straight to Date, which reads it as milliseconds since the
                // epoch; a value of 1000 means one second past it.
                long startTimeStamp =jPackage.getLong("start_timestamp");
                startDate = new Date(startTimeStamp);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            Date expiryDate = null;
            try {
                long endTimeStamp =jPackage.getLong("end_timestamp");
                expiryDate = new Date(endTimeStamp);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            double balance = 0;
            try {
                balance =jPackage.getDouble("balance");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            String currency = null;
            try {
                currency =jPackage.getString("currency");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            double remainingTime  = 0;
            try {
                remainingTime =jPackage.getDouble("remaining_minutes");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            // Starts empty so that a package without a properties array still gets a non-null
            // list.
            ArrayList<IKandyBillingPackageProperty> properties  = new ArrayList<IKandyBillingPackageProperty>();
            try {
                JSONArray jProperties = jPackage.getJSONArray("properties");
                if(jProperties != null){
                    properties =parseProperties(jProperties);
                }
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            BillingPackage response = new BillingPackage();
            response.setPackageId(packageID);
            response.setPackageName(packageName);
            response.setStartDate(startDate);
            response.setExpiryDate(expiryDate);
            response.setBalance(balance);
            response.setcurrency(currency);
            response.setRemainingTime(remainingTime);
            response.setProperties(properties);

            packages.add(response);
        }
        return packages;
    }

    /**
     * Builds a BillingPackageProperty for each object entry, mapping the name string to a
     * KandyBillingPackagePropertyName constant.
     */
    private ArrayList<IKandyBillingPackageProperty> parseProperties(JSONArray jProperties){
        ArrayList<IKandyBillingPackageProperty> properties = new ArrayList<IKandyBillingPackageProperty>();
        for(int index = 0; index < jProperties.length(); index++){
            JSONObject jProperty = null;
            try {
                jProperty = jProperties.getJSONObject(index);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            // As in parsePackages, the first non-object entry ends the loop and drops the rest.
            if(jProperty == null){
                break;
            }
            String name = null;
            try {
                name = jProperty.getString("name");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            // A numeric quota of 2.9 is truncated to 2 by getInt; a missing field leaves 0.
            int remainingQuota = 0;
            try {
                remainingQuota = jProperty.getInt("remaining_quota");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            String quota = null;
            try {
                quota = jProperty.getString("quota_units");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            // valueOf throws when name is null or matches no constant exactly, including case. The
            // catch then logs and leaves only this property out, while the entries after it are
            // still parsed.
            try{
                BillingPackageProperty property = new BillingPackageProperty();
                property.setPropertyName(KandyBillingPackagePropertyName.valueOf(name));
                property.setRemainingQuota(remainingQuota);
                property.setQuotaUnits(quota);

                properties.add(property);
            } catch (Exception e){
                KandyLog.w(LOG_TAG, "parseProperties:  " + e.getLocalizedMessage(), e);
            }

        }
        return properties;
    }

    /**
     * Overrides the BaseRequest hook; each call ends in exactly one of onFailure or
     * onRequestSuccess.
     */
    @Override
    public void parseResponse(JSONObject object){
        if(object == null){
            onFailure(501, " empty response");
        }else {
            JSONObject jDetails = null;
            try {
                jDetails = object.getJSONObject("details");
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            if(jDetails == null){
                onFailure(501, " empty response - empty details");
            }else{
                // Defaults used when a field is missing: credit 0, currency null, and empty
                // package and dids lists, so the listener never receives null lists.
                double credit = 0;
                ArrayList<IKandyBillingPackage> packages = new ArrayList<IKandyBillingPackage>();
                ArrayList<String> dids = new ArrayList<String>();
                String currency = null;
                try {
                    // For example, a credit of -3.5 is stored as 0, while 12.75 passes through
                    // unchanged.
                    credit = jDetails.getDouble("credit");
                    // a negative credit is reported as zero
                    if(credit<0){
                        credit = 0;
                    }
                } catch (JSONException e) {
                    KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
                }
                try {
                    currency =jDetails.getString("currency");
                } catch (JSONException e) {
                    KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
                }
                try {
                    // A missing packages array throws here and leaves the empty list in place.
                    JSONArray jPackages = jDetails.getJSONArray("packages");
                    if(jPackages != null){
                        packages = parsePackages(jPackages);
                    }
                } catch (JSONException e) {
                    KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
                }
                try {
                    JSONArray jDids = jDetails.getJSONArray("dids");
                    if(jDids != null){
                        dids = parseStrings(jDids);
                    }
                } catch (JSONException e) {
                    KandyLog.w(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage());
                }

                // Fields are set from the locals even when some reads failed, so a response that
                // has only a details object still succeeds with default values.
                CreditInfo creditInfo = new CreditInfo();
                creditInfo.setCredit(credit);
                creditInfo.setCurrency(currency);
                creditInfo.setPackages(packages);
                creditInfo.setDids(dids);

                ((KandyUserCreditResponseListener)listener).onRequestSuccess(creditInfo);
            }
        }
    }
}
