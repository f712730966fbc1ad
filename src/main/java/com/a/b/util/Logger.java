/*
 * Sends each app log line to Android's info level.
 */
package com.a.b.util;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
