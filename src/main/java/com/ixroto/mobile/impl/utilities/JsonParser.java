package com.ixroto.mobile.impl.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Wrapper between the app and the Json Library. 
 * In all the places where we using the Json and not via the gson this is the place to change the library. 
 */
public class JsonParser {
	/**
	 * Built once when the class loads and shared by both methods, so every conversion uses the
	 * same settings.
	 */
	private static Gson gson = new GsonBuilder().create();

	public static final <T> T getFromJSON(String json, Class<T> objectClass) {
		return gson.fromJson(json, objectClass);
	}

	public static final <T> String toJSON(T objectClass) {
		return gson.toJson(objectClass);
	}
}
