package com.ixroto.kandy.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixroto.kandy.api.Kandy;

/**
 * Singleton access to the default shared preferences and to an encrypted preferences store.
 */
public class PreferenceStore {

    private static final String TAG = PreferenceStore.class.getSimpleName();

    private static PreferenceStore instance = null;
    private CryptoPreferences secureStore = null;
    private final SharedPreferences plainPrefs;

    /**
     * Make the constructor private to prevent the initialization from outside (SingleTon Pattern)
     */
    private PreferenceStore() {
        // Both stores are opened here, on the first getInstance call, using Kandy's application
        // context.
        Context context = Kandy.getApplicationContext();
        plainPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        secureStore = new CryptoPreferences(context, "kandy_sdk_prefs",
                "SECURE_PREFS_KEY_PLACEHOLDER", true);
    }

    /**
     * Provides you with the shared instance of this store
     * 
     * @return the shared instance
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }

        return instance;
    }

    /**
     * Secure values live in a separate preferences file under encrypted keys, so a key written
     * with putString cannot be read back with getSecureString, and vice versa.
     */
    public String getSecureString(String key) {
        return secureStore.getString(key);
    }

    public String getString(String key, String defaultValue) {
        return plainPrefs.getString(key, defaultValue);
    }

    /**
     * commit writes synchronously and returns whether it succeeded. Any key and string value can
     * be stored here, not only the device id.
     */
    public Boolean putString(String key, String nativeDeviceId) {
        Boolean res = plainPrefs.edit().putString(key, nativeDeviceId).commit();
        return res;
    }

    /**
     * A null value removes the entry instead of storing it.
     */
    public void putSecureString(String key, String value) {
        secureStore.put(key, value);
    }

}
