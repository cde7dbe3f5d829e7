/*
 * Builds one CallLogService lazily, logs its initialization once, and hands it out only through
 * the interface type.
 */
package com.ixroto.mobile.impl.services.calllog;

import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * Single instance handed out by ServiceProvider.getCallLogService.
 */
public class CallLogService implements CallLogServiceInterface {

    private static final String TAG = "CallLogService";

    private static CallLogService instance = null;

    private CallLogService() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "CallLog Service initialized");
    }

    /**
     * Synchronized so that racing first calls create and log a single instance; every later call
     * returns the stored one.
     */
    public static synchronized CallLogServiceInterface getInstance() {
        if (instance == null) {
            instance = new CallLogService();
        }
        return instance;
    }
}
