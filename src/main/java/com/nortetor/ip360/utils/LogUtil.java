/*
 * Logs under the one "IP360" tag at info or debug level; String.valueOf turns a null message into
 * "null".
 */
package com.nortetor.ip360.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "IP360";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
