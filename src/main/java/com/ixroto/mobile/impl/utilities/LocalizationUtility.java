/*
 * Builds the localization string from the default locale on every call without caching it, so a
 * locale change shows up on the next call.
 */
package com.ixroto.mobile.impl.utilities;

import java.util.Locale;

/**
 * Gives the localization sent in subscription requests, taken from the device locale.
 */
public class LocalizationUtility {

    private LocalizationUtility() {
    }

    /**
     * The language's English name and the country code joined by an underscore, for example
     * "English_US" for en-US or "Turkish_TR" for tr-TR. A locale without a country gives the
     * language name alone.
     */
    public static String getDefaultLocalization() {
        Locale locale = Locale.getDefault();
        String language = locale.getDisplayLanguage(Locale.ENGLISH);
        String country = locale.getCountry();
        // An empty country code, as in a language-only locale, returns just the English language
        // name with no trailing underscore.
        if (country == null || country.length() == 0) {
            return language;
        }
        return language + "_" + country;
    }
}
