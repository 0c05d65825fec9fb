// Stand-in for the maker's com.utility library (not served): the logging its callers use.
package com.utility;

import android.util.Log;

public class DebugLog {
    public static boolean DEBUG = true;
    private static final String TAG = "DebugLog";

    public static void loge(Object message) {
        if (DEBUG) {
            if (message instanceof Throwable) {
                Log.e(TAG, String.valueOf(message), (Throwable) message);
            } else {
                Log.e(TAG, String.valueOf(message));
            }
        }
    }

    public static void logd(Object message) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
