/*
 * Holds the application context in one public static field with no guard, so any read before it is
 * set sees null.
 */
package com.ixroto.mobile.impl.utilities;

import android.content.Context;

/**
 * Process-wide values shared by the SDK. The application context is set once by
 * ServiceProvider.getInstance and read wherever the SDK needs Android services.
 */
public class Globals {

    public static Context applicationContext;

    private Globals() {
    }
}
