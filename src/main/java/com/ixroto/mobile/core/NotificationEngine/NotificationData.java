package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses and wraps notification data received from web server.
 * 
 * @see NotificationEngine
 *
 */
public class NotificationData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "NotificationData";
	/**
	 * Nested JSON objects become HashMaps, arrays become ArrayLists (of HashMaps for object
	 * elements), and every other value is stored as parsed.
	 */
	private HashMap<String, Object> dataMap;
	private static final String NOTIFICATION_MAIN_KEY = "notificationMessage";
	
	/**
	 * Parses the http response message.
	 * 
	 * @param data Json object to be parsed
	 * @throws JSONException if provided Json data cannot be parsed
	 */
	public NotificationData(JSONObject data) throws JSONException
	{
		// Only the content under "notificationMessage" is kept; if that key is missing or not an
		// object, JSONException is thrown.
		JSONObject jsonData = data.getJSONObject(NOTIFICATION_MAIN_KEY);
		dataMap = new HashMap<String, Object>();

		parseJSON(jsonData, dataMap);	
	}

	/**
	 * Recursively parses the Json object.
	 * 
	 * @param jsonData
	 *          Json data structure to be parsed
	 * @param dMap
	 *          Map holding arrangement of data
	 * @throws JSONException
	 *           entries mismatch with received Json
	 */
	private void parseJSON(JSONObject jsonData, HashMap<String, Object> dMap)
			throws JSONException
	{
		Iterator iter = jsonData.keys();
		while(iter.hasNext())
		{
			String key = (String) iter.next();
			Object value = jsonData.get(key);
			if(value instanceof JSONObject)
			{
				HashMap<String, Object> subMap = new HashMap<String, Object>();
				parseJSON((JSONObject)value, subMap);
				dMap.put(key, subMap);
			}
			else if (value instanceof JSONArray)
			{
				// Object elements become HashMaps; strings and other scalars stay as parsed.
				int numEntries = ((JSONArray)value).length();
				ArrayList<Object> subMap = new ArrayList<Object>(numEntries);
				for (int i=0; i<numEntries; i++)
				{
					Object entry = ((JSONArray)value).get(i);
					if (entry instanceof JSONObject) {
						HashMap<String, Object> singleEntry = new HashMap<String, Object>();
						parseJSON((JSONObject)entry, singleEntry);
						entry = singleEntry;
					}
					subMap.add(entry);
				}
				dMap.put(key, subMap);				
			}
			else
			{
				// Scalars stay as org.json returns them, e.g. String, Boolean, Integer or
				// JSONObject.NULL.
				dMap.put(key, value);	
			}
		}
	}

	public boolean equals(Object obj)
	{
		if(obj instanceof NotificationData)
		{
			// Two notifications are equal when their parsed maps are equal.
			return dataMap.equals(((NotificationData)obj).dataMap);
		}
		return false;
	}

	/**
	 * Tells whether a main key present in the notification map
	 * 
	 * @param key the main key to be searched for
	 * @return true if key existing in data map
	 */
	public boolean existsData(String key)
	{
		if (dataMap.containsKey(key))
		{
			return true;
		}
		
		LogManager.log(Constants.LogLevel.TRACE, TAG, "existsData false for key : " + key );
		return false;
	}
	
	/**
	 * Tells whether the given main and sub keys present in the notification map
	 * 
	 * @param main The main key to be searched for
	 * @param sub the sub key to be searched for
	 * @return true if sub key existing in data map
	 */
	public boolean existsSubData(String main, String sub)
	{
		// The value under main must be a map; a scalar there throws ClassCastException.
		if (dataMap.containsKey(main) && ((HashMap<String,Object>) dataMap.get(main)).containsKey(sub))
		{
			return true;
		}
		
		LogManager.log(Constants.LogLevel.TRACE, TAG, "existsSubData false for keys : {" + main + "}{" + sub + "}");
		return false;
	}
	
	/**
	 * Returns notification message related to the notification.
	 * 
	 * @param key for which notification related message is needed
	 * @return Object of the related notification message
	 */
	public Object getData(String key)
	{
		return dataMap.get(key);
	}
	
	/**
	 * Returns notification message related to the notification.
	 * 
	 * @param key for which notification related message is needed
	 * @return boolean value for a particular event
	 */
	public boolean getDataBool(String key)
	{
		// The stored value must be a Boolean, a String or missing; a String gives true only for
		// "true" in any case, and a missing key gives false.
		Object value = getData(key);
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		return Boolean.parseBoolean((String) value);
	}
	
	/**
	 * Returns the floating point value of notification message.
	 * 
	 * @param key for which notification related message is needed
	 * @return Float value for a particular event
	 */
	public float getDataFloat(String key)
	{
		// The stored value must be a Number; any other type throws ClassCastException.
		return ((Number) getData(key)).floatValue();
	}
	
	/**
	 * Returns notification message related to the notification.
	 * 
	 * @param key for which notification related message is needed
	 * @return int value for a particular event
	 */
	public int getDataInt(String key)
	{
		// Accepts an Integer or a numeric String, e.g. "42" gives 42; a missing key ends in
		// NumberFormatException.
		Object value = getData(key);
		if(value instanceof Integer)
		{
			return ((Integer) value).intValue();
		}
		else
		{
			return Integer.parseInt((String) value);
		}
	}

	/**
	 * Returns notification message related to the notification.
	 * 
	 * @param key for which notification related message is needed
	 * @return String value for a particular event
	 */
	public String getDataString(String key)
	{
		return (String) getData(key);
	}
	
	/**
	 * Returns Object notification message for a particular event.
	 * 
	 * @param main key
	 * @param sub key
	 * @return object value for a particular event
	 */
	public Object getSubData(String main, String sub)
	{
		// A missing main key returns null instead of throwing.
		HashMap<String, Object> subMap = (HashMap<String, Object>) dataMap.get(main);
		return subMap != null ? subMap.get(sub) : null;
	}
	
	/**
	 * Returns boolean notification message for a particular event.
	 * 
	 * @param main key
	 * @param sub key
	 * @return boolean value for a particular event
	 */
	public boolean getSubDataBool(String main, String sub)
	{
		return Boolean.parseBoolean(getSubDataString(main, sub));
	}
	
	/**
	 * Returns int notification message for a particular event.
	 * 
	 * @param main key
	 * @param sub key
	 * @return int value for a particular event
	 */
	public int getSubDataInt(String main, String sub)
	{
		// A missing main or sub key unboxes null and throws NullPointerException.
		return (Integer) getSubData(main, sub);
	}
	
	/**
	 * Returns String notification message for a particular event.
	 * 
	 * @param main key
	 * @param sub key
	 * @return String value for a particular event
	 */
	public String getSubDataString(String main, String sub)
	{
		return (String) getSubData(main, sub);
	}
}
