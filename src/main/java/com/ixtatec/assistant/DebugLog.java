/*
 * Writes a plain message to the debug log through LogUtil.
 */
package com.ixtatec.assistant;

public final class DebugLog {

    public static void log(String message) {
        // Passing the message as the argument keeps a % in it from being read as a format code.
        LogUtil.d("%s", message);
    }
}
