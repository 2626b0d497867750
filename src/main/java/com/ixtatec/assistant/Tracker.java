/*
 * Writes each event and its parameters to logcat at info level, together with the channel and
 * trackerId kept by init.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Event tracking: every event goes to logcat with the channel and trackerId given to init.
 */
public final class Tracker {

    private static final String TAG = "Tracker";
    private static String channel;
    private static String trackerId;

    private Tracker() {
    }

    public static void init(Context context, String channel, String trackerId) {
        Tracker.channel = channel;
        Tracker.trackerId = trackerId;
    }

    public static void onEvent(String event, Map<String, String> params) {
        // Before init both print as null. With channel c1 and trackerId t1, the event open with
        // {a=b} logs channel=c1 trackerId=t1 open {a=b}.
        Log.i(TAG, "channel=" + channel + " trackerId=" + trackerId + " " + event + " " + params);
    }
}
