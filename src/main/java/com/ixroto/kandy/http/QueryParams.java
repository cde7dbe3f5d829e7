package com.ixroto.kandy.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * QueryParams is a holder for constructing the query parameters of http request.
 */
public class QueryParams {
	
	/**
	 * Created by the first add call and null until then; get returns null while it is null.
	 */
	private ArrayList<NameValuePair> params;
	
	/**
	 * Constructs the query parameters from the list
	 * @return encoded string of query parameters
	 */
	public String encode() {
		return params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
	}
	
	/**
	 * Get the value of the specific parameter from the list.
	 * @param key
	 * @return string of value of the key
	 */
	public String get(final String key) {
		if (params == null || TextUtils.isEmpty(key))
			return null;
		
		Iterator<NameValuePair> iterator = params.iterator();
		while (iterator.hasNext()) {
			NameValuePair param = iterator.next();
			// The first matching pair wins. Since add never replaces, later values under the same
			// name are never returned here.
			if (key.equals(param.getName()))
				return param.getValue();
		}
		
		return null;
	}
	
	/**
	 * Adds a key/value pair to the parameters list
	 * @param key - name of parameter
	 * @param val - value of parameter
	 */
	public void add(final String key, final int val) {
		add(key, Integer.toString(val));
	}
	
	/**
	 * Adds a key/value pair to the parameters list
	 * @param key - name of parameter
	 * @param val - value of parameter
	 */
	public void add(final String key, final String val) {
		if (params == null)
			params = new ArrayList<NameValuePair>();
		
		// Appends without replacing, so adding an existing key keeps both pairs and encode emits
		// both.
		params.add(new BasicNameValuePair(key, val));
	}
}
