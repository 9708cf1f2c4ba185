/*
 * Writes every message to the Android log under the one tag "acehand" at debug, info, warning or
 * error level; log turns null into "null".
 */
package com.lanrenia.sdk.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {

    private static final String TAG = "acehand";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
