/*
 * Location media item holding an Android Location and a map zoom level. It is sent inline in the
 * message JSON rather than as a file, so it is never transferable or too large and always reports
 * a size of 0. initFromJson writes the received coordinates, accuracy and zoom into the held
 * Location, and toJson writes them back under the same keys.
 */
package com.ixroto.kandy.chat.media2;

import android.location.Location;

import com.ixroto.kandy.api.services.chats.IKandyLocationItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.registry.ServiceRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationItem extends BaseMediaItem implements IKandyLocationItem {

    private static final String TAG = LocationItem.class.getSimpleName();

    private Location location;
    private int zoom;

    public LocationItem() {
        // The empty Location created here gives initFromJson an object to set coordinates on when
        // a received message is parsed.
        this(null, new Location(ServiceRegistry.class.getSimpleName()));
    }

    public LocationItem(String message, Location location) {
        super(message);
        initMimeType();
        this.location = location;
        // The zoom defaults to 7 until a "media_map_zoom" value is read.
        this.zoom = 7;
    }

    private void initMimeType() {
        mimeType = "location/utm";
    }

    @Override
    public boolean isTransferable() {
        return false;
    }

    @Override
    public boolean isTooLarge() {
        return false;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.LOCATION;
    }

    @Override
    public long getMediaSize() {
        return 0;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        try {
            // Each value is read separately; a missing key logs and keeps the current value, e.g.
            // 0.0 for a new Location.
            location.setLatitude(data.getDouble("location_latitude"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            location.setLongitude(data.getDouble("location_longitude"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            // Accuracy is stored as a float, so the double from JSON is narrowed.
            location.setAccuracy((float) data.getDouble("media_accuracy"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            zoom = data.getInt("media_map_zoom");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        // Without a Location only the zoom is written.
        if (location != null) {
            try {
                data.put("location_latitude", location.getLatitude());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
            try {
                data.put("location_longitude", location.getLongitude());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
            try {
                data.put("media_accuracy", location.getAccuracy());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        try {
            data.put("media_map_zoom", zoom);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return data;
    }
}
