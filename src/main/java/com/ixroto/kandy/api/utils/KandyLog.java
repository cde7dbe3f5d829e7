/*
 * Level-filtered logging facade. Each static d/e/i/v/w call compares its level with the shared
 * LOG_LEVEL, prefixes the tag with the optional user prefix and "KANDY_", then forwards to the
 * static sLogger sink. Level, sink and prefix are all static, so the constructor, setLogLevel and
 * setLogger change behaviour for every caller. Until a KandyLog instance is constructed or
 * setLogger is called, sLogger is null and every message is dropped.
 */
package com.ixroto.kandy.api.utils;

import android.text.TextUtils;

import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.chat.media.AndroidLogger;

public class KandyLog {

    /**
     * Copied once from KandyBuildConfig.logLevel when this class is initialized. Later changes to
     * that field do not reach here; only setLogLevel changes it.
     */
    private static int LOG_LEVEL = KandyBuildConfig.logLevel;
    private static String mUserPrefix = "";
    private static IKandyLogger sLogger = null;

    /**
     * Types of logging messages
     *
     */
    public class Level {
        public static final int ASSERT = 0;
        public static final int ERROR = 1;
        public static final int WARN = 2;
        public static final int INFO = 3;
        public static final int DEBUG = 4;
        public static final int VERBOSE = 5;
    }

    public KandyLog() {
        // Each construction replaces any sink set earlier through setLogger with a new
        // AndroidLogger.
        sLogger = new AndroidLogger();
    }

    public int getLogLevel() {
        return LOG_LEVEL;
    }

    public void setLogLevel(int logLevel) {
        LOG_LEVEL = logLevel;
    }

    public void setLogger(IKandyLogger logger) {
        sLogger = logger;
    }

    public static void d(String TAG, String msg) {
        // A message passes when LOG_LEVEL is at or above its level. With the default ERROR (1), e
        // passes (1 >= 1) but d is dropped, since DEBUG is 4.
        if (LOG_LEVEL >= Level.DEBUG) {
            log(Level.DEBUG, mUserPrefix + "KANDY_" + TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (LOG_LEVEL >= Level.ERROR) {
            log(Level.ERROR, mUserPrefix + "KANDY_" + TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (LOG_LEVEL >= Level.INFO) {
            log(Level.INFO, mUserPrefix + "KANDY_" + TAG, msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (LOG_LEVEL >= Level.VERBOSE) {
            log(Level.VERBOSE, mUserPrefix + "KANDY_" + TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (LOG_LEVEL >= Level.WARN) {
            log(Level.WARN, mUserPrefix + "KANDY_" + TAG, msg);
        }
    }

    public static void d(String TAG, String msg, Throwable tr) {
        if (LOG_LEVEL >= Level.DEBUG) {
            log(Level.DEBUG, mUserPrefix + "KANDY_" + TAG, msg, tr);
        }
    }

    public static void e(String TAG, String msg, Throwable tr) {
        if (LOG_LEVEL >= Level.ERROR) {
            log(Level.ERROR, mUserPrefix + "KANDY_" + TAG, msg, tr);
        }
    }

    public static void i(String TAG, String msg, Throwable tr) {
        if (LOG_LEVEL >= Level.INFO) {
            log(Level.INFO, mUserPrefix + "KANDY_" + TAG, msg, tr);
        }
    }

    public static void v(String TAG, String msg, Throwable tr) {
        if (LOG_LEVEL >= Level.VERBOSE) {
            log(Level.VERBOSE, mUserPrefix + "KANDY_" + TAG, msg, tr);
        }
    }

    public static void w(String TAG, String msg, Throwable tr) {
        if (LOG_LEVEL >= Level.WARN) {
            log(Level.WARN, mUserPrefix + "KANDY_" + TAG, msg, tr);
        }
    }

    public static void setLogPrefix(String userPrefix) {
        // TextUtils.isEmpty is true for null as well as "", so neither one clears an existing
        // prefix. A prefix of "app" yields tags such as "app_KANDY_KandyCore".
        if (!TextUtils.isEmpty(userPrefix)) {
            mUserPrefix = userPrefix;
            mUserPrefix += "_";
        }
    }

    private static void log(int level, String TAG, String msg) {
        if (null != sLogger) {
            sLogger.log(level, TAG, msg);
        }
    }

    private static void log(int level, String TAG, String msg, Throwable tr) {
        if (null != sLogger) {
            sLogger.log(level, TAG, msg, tr);
        }
    }
}
