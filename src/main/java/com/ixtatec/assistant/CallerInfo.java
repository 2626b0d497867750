/*
 * Stores the calling game's info and the device info as JSON text in the given settings, under the
 * keys ApiClient reads back.
 */
package com.ixtatec.assistant;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The calling game's info and the device's, kept in the settings; ApiClient sends both with
 * every request.
 */
public final class CallerInfo {

    /**
     * Package-private so that ApiClient reads the same keys and uses them as the request's field
     * names.
     */
    static final String CALL_INFO = "callInfo";
    static final String DEVICE_INFO = "deviceInfo";

    private CallerInfo() {
    }

    public static void update(SharedPreferences settings, JSONObject callInfo, JSONObject deviceInfo) {
        // apply writes to disk later but updates the in-memory settings at once, so later reads
        // see the new values.
        settings.edit()
                .putString(CALL_INFO, callInfo.toString())
                .putString(DEVICE_INFO, deviceInfo.toString())
                .apply();
    }
}
