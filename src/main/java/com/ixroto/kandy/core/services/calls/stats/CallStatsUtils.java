/*
 * Normalizes a callee name by removing leading dialing prefixes, so that names differing only by
 * those prefixes compare equal.
 */
package com.ixroto.kandy.core.services.calls.stats;

/**
 * Helpers for comparing call parties.
 */
public class CallStatsUtils {

    /**
     * The dialing prefixes put in front of a number when a call is placed: 71 (PSTN), 72 (SIP
     * trunk), 73 (blocked caller id, after 71).
     */
    private static final String[] DIAL_PREFIXES = {"71", "72", "73"};

    /**
     * Returns the user name without the dialing prefixes, so the callee a call was created for
     * and the address the engine reports for it compare equal. A null name gives "".
     */
    public static String adjustUserName(String userName) {
        if (userName == null) {
            return "";
        }
        // Repeats full passes until one pass strips nothing. For example, "7173123" loses 71,
        // giving "73123", then 73 in the same pass, giving "123"; the next pass finds nothing.
        boolean stripped = true;
        while (stripped) {
            stripped = false;
            for (String prefix : DIAL_PREFIXES) {
                // The length test keeps at least one character, so "71" stays "71" and "7171"
                // becomes "71".
                if (userName.length() > prefix.length() && userName.startsWith(prefix)) {
                    userName = userName.substring(prefix.length());
                    stripped = true;
                }
            }
        }
        return userName;
    }
}
