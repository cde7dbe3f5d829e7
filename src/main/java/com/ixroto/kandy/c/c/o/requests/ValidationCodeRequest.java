/*
 * Holds a validation code and writes it as the validation_code field of a new JSON object. If
 * building the object fails it logs the error and returns null; subclasses extend this object.
 */
package com.ixroto.kandy.c.c.o.requests;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationCodeRequest extends JsonRequest {

    private static final String TAG = ValidationCodeRequest.class.getSimpleName();

    private String validationCode;

    public ValidationCodeRequest(String validationCode) {
        this.validationCode = validationCode;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("validation_code", validationCode);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            result = null;
        }
        return result;
    }
}
