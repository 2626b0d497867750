/*
 * Passes a start screen event and its parameter map unchanged to Tracker.onEvent.
 */
package com.ixtatec.assistant;

import java.util.Map;

/**
 * The start screen's events, sent through Tracker.
 */
public final class ParamEvents {

    public static void onEvent(String event, Map<String, String> params) {
        Tracker.onEvent(event, params);
    }
}
