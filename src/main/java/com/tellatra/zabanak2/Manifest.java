/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.tellatra.zabanak2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tellatra.zabanak2.permission.C2D_MESSAGE";
    }
}
