/*
 * Holds this package's cloud-to-device messaging permission name as a string constant for code to
 * reference.
 */
package com.lorvonia.app;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorvonia.app.permission.C2D_MESSAGE";
    }
}
