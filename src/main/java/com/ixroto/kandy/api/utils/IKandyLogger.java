/*
 * Receives each SDK log line as a priority, tag and message, optionally with a throwable.
 */
package com.ixroto.kandy.api.utils;

/**
 * Logger the SDK writes its log lines to.
 */
public interface IKandyLogger {

    void log(int priority, String tag, String msg);

    void log(int priority, String tag, String msg, Throwable throwable);
}
