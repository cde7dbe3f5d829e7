/*
 * Routes log output from the SPiDR SDK's LoggingInterface into KandyLog, prefixing every tag with
 * "SPiDRSDK_" so those entries stand apart from the app's own logs. Both overloads use the same
 * level mapping; the second also passes the exception along.
 */
package com.ixroto.kandy.sdk.logging;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

/**
 * Forwards SPiDR SDK log output to KandyLog with a "SPiDRSDK_" tag prefix.
 */
public class LogForwarder implements LoggingInterface {
    @Override
    public void log(Constants.LogLevel logLevel, String tag, String message) {
        // ERROR, INFO, TRACE and WARNING map to e, i, v and w, and any other level falls back to
        // d. For example, WARNING with tag "Call" calls KandyLog.w("SPiDRSDK_Call", message). A
        // null level makes the switch throw NullPointerException.
        switch (logLevel) {
            case ERROR:
                KandyLog.e("SPiDRSDK_" + tag, message);
                break;
            case INFO:
                KandyLog.i("SPiDRSDK_" + tag, message);
                break;
            case TRACE:
                KandyLog.v("SPiDRSDK_" + tag, message);
                break;
            case WARNING:
                KandyLog.w("SPiDRSDK_" + tag, message);
                break;
            default:
                KandyLog.d("SPiDRSDK_" + tag, message);
                break;
        }
    }

    @Override
    public void log(Constants.LogLevel logLevel, String tag, String message, Exception exception) {
        // Same level mapping as the three-argument overload, with the exception handed to KandyLog
        // unchanged.
        switch (logLevel) {
            case ERROR:
                KandyLog.e("SPiDRSDK_" + tag, message, exception);
                break;
            case INFO:
                KandyLog.i("SPiDRSDK_" + tag, message, exception);
                break;
            case TRACE:
                KandyLog.v("SPiDRSDK_" + tag, message, exception);
                break;
            case WARNING:
                KandyLog.w("SPiDRSDK_" + tag, message, exception);
                break;
            default:
                KandyLog.d("SPiDRSDK_" + tag, message, exception);
                break;
        }
    }
}
