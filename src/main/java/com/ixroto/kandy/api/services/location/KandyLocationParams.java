package com.ixroto.kandy.api.services.location;

import android.location.Location;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the location parameters.
 */
public class KandyLocationParams extends JsonRequest{
	
	private static final String TAG = KandyLocationParams.class.getSimpleName();

	private Location mLocation;
	private KandyLocationStatus mLocationStatus;
	private String mCountryNameShort;
	private String mCountryNameLong;

	/**
	 * Constructor.
	 * @param position - the Kandy Location position.
	 * @param status - the location status.
	 * @param countryNameShort - the short name of the Country.
	 * @param countryNameLong - the long name of the Country.
	 */
	public KandyLocationParams(
			Location position,
			KandyLocationStatus status,
			String countryNameShort,
			String countryNameLong) {

		mLocation = position;
		mLocationStatus = status;
		mCountryNameShort = countryNameShort;
		mCountryNameLong = countryNameLong;
	}

	/**
	 * Return the long name for the country.
	 * @return the long name.
	 */
	public String getCountryNameLong() {

		return mCountryNameLong;
	}

	/**
	 * Return the short name for the country.
	 * @return the short name.
	 */
	public String getCountryNameShort() {

		return mCountryNameShort;
	}

	public Location getLocation() {

		return mLocation;
	}


	public KandyLocationStatus getLocationStatus() {

		return mLocationStatus;
	}

	public JSONObject toJSON() {

		JSONObject jsonSrc = new JSONObject();
		
		// Coordinates and accuracy are written only when a location is set. Otherwise those keys
		// are absent.
		if (mLocation != null) {

			// put with a double throws on NaN or infinite values. Such a failure keeps the keys
			// already written and skips the rest of this block.
			try {
				jsonSrc.put("latitude", mLocation.getLatitude());
				jsonSrc.put("longitude", mLocation.getLongitude());
				jsonSrc.put("accuracy_meters", mLocation.getAccuracy());
			} catch (JSONException e) {
				KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
			}
		}

		// Each remaining key has its own try, so one failure does not drop the others. org.json
		// removes a key whose value is null, so an unset status or country name is left out.
		try {
			jsonSrc.put("location_status", mLocationStatus);
		} catch (JSONException e) {
			KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
		}

		try {
			jsonSrc.put("country_short_code", mCountryNameShort);
		} catch (JSONException e) {
			KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
		}

		try {
			jsonSrc.put("country_long_code", mCountryNameLong);
		} catch (JSONException e) {
			KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
		}

		return jsonSrc;
	}

}
