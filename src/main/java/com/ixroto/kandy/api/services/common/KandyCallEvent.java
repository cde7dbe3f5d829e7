/*
 * Holds the call fields shared by call events (PSTN and video flags, source and destination
 * records, and the via gateway) on top of the base event. initFromJson lets BaseEvent parse its
 * own fields first, then reads is_PSTN, is_video, source, via and destination from the same
 * object. Subclasses such as KandyIncomingCallMessage call it before reading their own keys. The
 * setters fill the same fields when an event is built without JSON.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KandyCallEvent extends BaseEvent {

    private static final String TAG = KandyCallEvent.class.getSimpleName();

    /**
     * The KandyRecord destination ID.
     */
    private KandyRecord mDestination;

    /**
     * To differentiate PSTN from Kandy calls.
     */
    private boolean mIsPSTN;

    /**
     * Flag to indicate if call video call
     */
    private boolean mIsVideo;

    /**
     * The Kandy record source user ID.
     */
    private KandyRecord mSource;

    /**
     * The Kandy via gateway.
     */
    private String mVia;

    /**
     * @hide
     */
    public KandyRecord getDestination() {
        return mDestination;
    }

    /**
     * @hide
     */
    public KandyRecord getSource() {
        return mSource;
    }

    /**
     * @hide
     */
    public String getVia() {
        return mVia;
    }

    /**
     * @hide
     */
    @Override
    public void initFromJson(JSONObject data) {
        // Base fields are parsed before the call-specific keys, so a subclass calling this method
        // gets the whole chain filled in one pass.
        super.initFromJson(data);

        // Each key has its own try block, so a missing or wrongly typed key only skips that field.
        // The field keeps its prior value: false for the flags and null for via and the records on
        // a new object.
        try {
            mIsPSTN = data.getBoolean("is_PSTN");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            mIsVideo = data.getBoolean("is_video");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {

            // The raw source string goes through KandyRecord.normalize before the record is built.
            // A missing key is logged as a warning and a rejected address as an error; in both
            // cases mSource is left unchanged.
            mSource = new KandyRecord(KandyRecord.normalize(data.getString("source")));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            mVia = data.getString("via");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            // Same handling as source: the field is set only if both the key lookup and the
            // normalize/construct step succeed.
            mDestination = new KandyRecord(KandyRecord.normalize(data.getString("destination")));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

    public boolean isPSTN() {
        return mIsPSTN;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    /**
     * @hide
     */
    public void setDestination(KandyRecord destination) {
        mDestination = destination;
    }

    /**
     * @hide
     */
    public void setIsPSTN(boolean isPSTN) {
        this.mIsPSTN = isPSTN;
    }

    /**
     * @hide
     */
    public void setIsVideo(boolean isVideo) {
        this.mIsVideo = isVideo;
    }

    /**
     * @hide
     */
    public void setSource(KandyRecord source) {
        mSource = source;
    }

    /**
     * @hide
     */
    public void setVia(String via) {
        mVia = via;
    }
}
