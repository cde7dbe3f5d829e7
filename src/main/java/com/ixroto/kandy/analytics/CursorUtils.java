/*
 * Reads one column by name from the current row of an Android Cursor, returning 0 or null instead
 * of throwing when the column does not exist, and joins two arrays into one array of the first
 * array's element type.
 */
package com.ixroto.kandy.analytics;

import android.database.Cursor;

import com.ixroto.kandy.api.utils.KandyLog;

import java.lang.reflect.Array;

public class CursorUtils {
	private static final String TAG = null;

	/**
	 * Returns null if either array is null; otherwise returns a new array as long as both
	 * together, with second copied after first. For example, lengths 2 and 3 give 5 elements, with
	 * second starting at index 2.
	 */
	public static <T> T[] concatArrays(T[] first, T[] second) {
		T[] result = null;
		if (first != null && second != null) {
			int aLen = first.length;
			int bLen = second.length;

			@SuppressWarnings("unchecked")
			T[] c = (T[]) Array.newInstance(first.getClass()
					.getComponentType(), aLen + bLen);
			System.arraycopy(first, 0, c, 0, aLen);
			System.arraycopy(second, 0, c, aLen, bLen);
			result = c;
		}
		return result;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column; it is caught
	 * and logged, so the caller gets 0, which cannot be told apart from a stored 0. Other cursor
	 * errors are not caught, and the same rule holds for the getters below.
	 */
	public static int getInt(Cursor cursor, String column_name) {
		int toReturn = 0;
		try {
			toReturn = cursor
					.getInt(cursor.getColumnIndexOrThrow(column_name));
		} catch (IllegalArgumentException e) {
			KandyLog.e(TAG, "getInt:  " + e.getLocalizedMessage());
		}
		return toReturn;
	}
	
	public static long getLong(Cursor cursor, String column_name) {
		long toReturn = 0;
		try {
			toReturn = cursor
					.getLong(cursor.getColumnIndexOrThrow(column_name));
		} catch (IllegalArgumentException e) {
			KandyLog.e(TAG, "getLong:  " + e.getLocalizedMessage());
		}
		return toReturn;
	}

	public static String getString(Cursor cursor, String column_name) {
		String toReturn = null;
		try {
			toReturn = cursor.getString(cursor
					.getColumnIndexOrThrow(column_name));
		} catch (IllegalArgumentException e) {
			KandyLog.e(TAG, "getString:  " + e.getLocalizedMessage());
		}
		return toReturn;
	}

	public static double getDouble(Cursor cursor, String column_name) {
		double toReturn = 0;
		try {
			toReturn = cursor.getDouble(cursor
					.getColumnIndexOrThrow(column_name));
		} catch (IllegalArgumentException e) {
			KandyLog.e(TAG, "getDouble:  " + e.getLocalizedMessage());
		}
		return toReturn;
	}

}
