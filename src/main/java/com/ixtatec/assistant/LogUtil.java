/*
 * Formats a message with String.format and writes it to the debug log under the tag assistant.
 */
package com.ixtatec.assistant;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "assistant";

    private LogUtil() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
