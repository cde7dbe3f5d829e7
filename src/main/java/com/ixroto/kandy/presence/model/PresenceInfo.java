/*
 * Holds a user's presence, meaning the user record and the last-seen time. It is filled either by
 * the setters or from JSON with full_user_id and last_seen fields.
 */
package com.ixroto.kandy.presence.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.JsonSerializable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceInfo implements IKandyPresence, JsonSerializable {

    private static final String LOG_TAG = PresenceInfo.class.getSimpleName();

    private Date lastSeenDate;
    private KandyRecord user;

    public void setUser(KandyRecord user) {
        this.user = user;
    }

    public void setLastSeenDate(Date lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    @Override
    public Date getLastSeenDate() {
        return lastSeenDate;
    }

    @Override
    public KandyRecord getUser() {
        return user;
    }

    @Override
    public void initFromJson(JSONObject json) {
        // A null json leaves both fields unchanged. Each field is parsed in its own try block, so
        // a bad or missing user id still lets the date be read.
        if (json != null) {
            try {
                user = new KandyRecord(json.getString("full_user_id"));
            } catch (JSONException e) {
                e.printStackTrace();
                KandyLog.w(LOG_TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(LOG_TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            }
            // The date is read only when none is set yet, so a value from setLastSeenDate or an
            // earlier initFromJson call is kept. The Date constructor treats last_seen as epoch
            // milliseconds.
            if (lastSeenDate == null) {
                try {
                    lastSeenDate = new Date(json.getLong("last_seen"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    KandyLog.w(LOG_TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
