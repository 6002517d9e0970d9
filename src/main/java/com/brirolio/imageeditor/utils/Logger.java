/*
 * Writes a message through android.util.Log only when logLevel is at or below that method's
 * threshold, which runs from 2 for debug up to 5 for error.
 */
package com.brirolio.imageeditor.utils;

import android.util.Log;

public class Logger {

    /**
     * At 1 every message is written, and above 5 nothing is.
     */
    static int logLevel = 1;

    public static void debug(String tag, String msg) {
        if (logLevel <= 2) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= 3) {
            Log.i(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (logLevel <= 4) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logLevel <= 5) {
            Log.e(tag, msg);
        }
    }

}
