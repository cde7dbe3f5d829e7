/*
 * Writes SDK log messages to Android's Log, mapping ERROR, WARNING and INFO to e, w and i and
 * sending every other level to d.
 */
package com.ixroto.mobile.impl.utilities;

import android.util.Log;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

/**
 * DefaultLogUtility implementing LoggingInterface class
 * 
 */
public class DefaultLogUtility implements LoggingInterface {

	/**
	 * Registers itself as the global Config.log, so each new instance replaces the logger set
	 * before it.
	 */
	public DefaultLogUtility() {
		Config.log = this;
	}
	@Override
	public void log(Constants.LogLevel loglevel, String tag, String message) {
		if (loglevel == Constants.LogLevel.ERROR) {
			Log.e(tag, message);
		} else if (loglevel == Constants.LogLevel.WARNING) {
			Log.w(tag, message);
		} else if (loglevel == Constants.LogLevel.INFO) {
			Log.i(tag, message);
		} else {
			Log.d(tag, message);
		}
	}

	/**
	 * Uses the same level mapping as the overload above and also passes the exception, so its
	 * stack trace is logged.
	 */
	@Override
	public void log(Constants.LogLevel loglevel, String tag, String message,
			Exception ex) {
		if (loglevel == Constants.LogLevel.ERROR) {
			Log.e(tag, message, ex);
		} else if (loglevel == Constants.LogLevel.WARNING) {
			Log.w(tag, message, ex);
		} else if (loglevel == Constants.LogLevel.INFO) {
			Log.i(tag, message, ex);
		} else {
			Log.d(tag, message, ex);
		}
	}
}
