/*
 * Joins string values into one comma-separated parameter and sends it to Tracker.
 */
package com.ixtatec.assistant;

import android.text.TextUtils;

import java.util.Collections;

/**
 * Events with plain string values (a page and its task, or a package), sent through Tracker.
 */
public final class ValueEvents {

    public static void onEvent(String event, String... values) {
        // The values home and task1 become {param_values=home,task1}; no values give an empty
        // string.
        Tracker.onEvent(event, Collections.singletonMap("param_values", TextUtils.join(",", values)));
    }
}
