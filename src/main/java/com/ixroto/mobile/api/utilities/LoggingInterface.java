/*
 * Logging sink with a plain form and a form that takes an exception. Implementations receive only
 * the messages that LogManager lets through.
 */
package com.ixroto.mobile.api.utilities;

/**
 * Receives the log output of the SDK. Set one with
 * {@link Configuration#setLogger(LoggingInterface)}; LogManager hands it only the messages that
 * pass the configured log level.
 */
public interface LoggingInterface {

	void log(Constants.LogLevel logLevel, String tag, String message);

	void log(Constants.LogLevel logLevel, String tag, String message, Exception exception);
}
