/*
 * Writes debug, info and error messages to the Android log under the one tag MobileInsight.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "MobileInsight";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

}
