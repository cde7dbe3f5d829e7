/*
 * Forwards log calls to android.util.Log, with and without a Throwable. Both overloads map the
 * integer priority the same way: 1 goes to error, 2 to warning, 3 to info, 5 to verbose, and every
 * other value, such as 0, 4 or a negative number, to debug.
 */
package com.ixroto.kandy.chat.media;

import android.util.Log;

import com.ixroto.kandy.api.utils.IKandyLogger;

public class AndroidLogger implements IKandyLogger {

    @Override
    public void log(int priority, String tag, String msg) {
        switch (priority) {
            case 1:
                Log.e(tag, msg);
                break;
            case 2:
                Log.w(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 5:
                Log.v(tag, msg);
                break;
            // Any priority outside 1, 2, 3 and 5 lands here, so an unexpected value is still
            // logged rather than dropped.
            default:
                Log.d(tag, msg);
                break;
        }
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable throwable) {
        switch (priority) {
            case 1:
                Log.e(tag, msg, throwable);
                break;
            case 2:
                Log.w(tag, msg, throwable);
                break;
            case 3:
                Log.i(tag, msg, throwable);
                break;
            case 5:
                Log.v(tag, msg, throwable);
                break;
            default:
                Log.d(tag, msg, throwable);
                break;
        }
    }
}
