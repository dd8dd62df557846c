/*
 * Sends every message to the Android log at error level under the given tag.
 */
package com.garlerio.effect.utils;

import android.util.Log;

public class Logger {
    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
