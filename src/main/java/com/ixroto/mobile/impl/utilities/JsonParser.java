package com.ixroto.mobile.impl.utilities;

import com.a.a.f;
import com.a.a.g;

/**
 * Wrapper between the app and the Json Library. 
 * In all the places where we using the Json and not via the gson this is the place to change the library. 
 */
public class JsonParser {
	/**
	 * Built once when the class loads and shared by both methods, so every conversion uses the
	 * same settings.
	 */
	private static f gson = new g().a();

	public static final <T> T getFromJSON(String json, Class<T> objectClass) {
		return gson.a(json, objectClass);
	}

	public static final <T> String toJSON(T objectClass) {
		return gson.a(objectClass);
	}
}
