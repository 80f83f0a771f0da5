/*
 * Each method forwards one message to a single android.util.Log call and keeps no state. trace
 * writes at verbose level, like verbose, but under the caller's tag. The private constructor stops
 * the class from being instantiated.
 */
package com.dorlebex.sdk.api.general.utils;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log. Calls without a tag use "DorlebexSDK".
 */
public final class DorlebexLog {

    private static final String TAG = "DorlebexSDK";

    private DorlebexLog() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void trace(String tag, String message) {
        Log.v(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
