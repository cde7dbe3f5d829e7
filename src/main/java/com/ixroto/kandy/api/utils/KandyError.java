/*
 * A serializable error value that pairs a reason message with an integer code. It is filled either
 * through the two-argument constructor or from a JSON object by initFromJson. The no-argument
 * constructor leaves the reason null and the code 0 until initFromJson runs.
 */
package com.ixroto.kandy.api.utils;

import com.ixroto.kandy.chat.media.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyError implements JsonSerializable {

    private static final String TAG = KandyError.class.getSimpleName();

    private String mReason;
    private int mErrorCode;

    public KandyError() {
    }

    public KandyError(String reason, int errorCode) {
        this.mReason = reason;
        this.mErrorCode = errorCode;
    }

    /**
     * Get the error code.
     * 
     * @return The error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Get the reason message.
     * 
     * @return Reason message.
     */
    public String getReason() {
        return mReason;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        try {
            // The reason is read before the code. If "reason" is present but "code" is missing,
            // the object keeps the new reason with its old code. If "reason" is missing, both stay
            // unchanged. Either failure is only logged.
            mReason = jsonObject.getString("reason");
            mErrorCode = jsonObject.getInt("code");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public String toString() {
        return "KandyError [mReason=" + mReason + ", mErrorCode=" + mErrorCode + "]";
    }

}
