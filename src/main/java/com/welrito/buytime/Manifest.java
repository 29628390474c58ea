/*
 * Holds the custom permission name used for JPush messages.
 */
package com.welrito.buytime;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.welrito.buytime.permission.JPUSH_MESSAGE";
    }
}
