/*
 * Filters SDK log messages and forwards them to the logger held in Config.log. Each call reads the
 * logger and the level from Config at that moment, so a change to either applies from the next
 * message.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;

/**
 * Entry point for all SDK logging. Messages go to the logger held in Config.log when their level
 * is at or above the configured one: levels are ordered ERROR, WARNING, INFO, TRACE,
 * TRACE_WEBRTC, so with the level set to WARNING only ERROR and WARNING messages pass. Before a
 * logger is set (Config.log is null) messages are dropped.
 */
public class LogManager {

	private LogManager() {
	}

	public static void log(Constants.LogLevel logLevel, String tag, String message) {
		// Read into a local once, so the null check and the call use the same logger even if
		// Config.log changes in between.
		LoggingInterface logger = Config.log;
		if (logger != null && isLoggable(logLevel)) {
			logger.log(logLevel, tag, message);
		}
	}

	public static void log(Constants.LogLevel logLevel, String tag, String message, Exception exception) {
		LoggingInterface logger = Config.log;
		if (logger != null && isLoggable(logLevel)) {
			logger.log(logLevel, tag, message, exception);
		}
	}

	/**
	 * Logs at INFO that the given method of the given class was invoked.
	 */
	public static void logInvocation(String tag, String className, String methodName) {
		log(Constants.LogLevel.INFO, tag, className + "." + methodName + "() :: Method invoked");
	}

	private static boolean isLoggable(Constants.LogLevel logLevel) {
		Constants.LogLevel configuredLevel = Config.logLevel;
		// A null message level or no configured level drops the message. For example, a configured
		// ordinal of 1 lets ordinals 0 and 1 through.
		return logLevel != null && configuredLevel != null
				&& logLevel.ordinal() <= configuredLevel.ordinal();
	}
}
