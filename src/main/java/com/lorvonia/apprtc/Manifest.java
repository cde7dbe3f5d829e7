/*
 * Holds this package's cloud-to-device messaging permission name as a string constant for code to
 * reference.
 */
package com.lorvonia.apprtc;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorvonia.apprtc.permission.C2D_MESSAGE";
    }
}
