package com.welrito.buytime.utils;

import android.util.Log;

/**
 * Log output: http() for request and response traces, e() for errors.
 */
public class LogUtils {
    /**
     * Traces go out at debug level, errors at error level.
     */
    public static void http(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
