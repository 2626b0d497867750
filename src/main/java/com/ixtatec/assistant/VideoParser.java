/*
 * Sends a video tag to /box/video/parse on a new thread and delivers the answer to a callback on
 * the main thread. One static pending slot holds the latest callback. The main-thread step
 * delivers an answer only while its own callback is still the pending one, so only the most recent
 * request is answered.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Resolves a video page address to a playable one through the server, off the main thread, and
 * answers on the main thread.
 */
public final class VideoParser {

    public interface Callback {
        void onSuccess(VideoParseResult result);

        void onFailure(String tag, String msg);
    }

    /** The callback of the resolve under way; a later resolve or cancel() replaces or drops it. */
    private static Callback pending;

    public static void parse(Context context, final String tag, final Callback callback) {
        // Overwriting pending drops any earlier request: if A starts and then B, A's answer finds
        // pending == B and is discarded.
        pending = callback;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The body is {"tag": tag}; ApiClient adds the caller and device info.
                String request = new JSONObject(Collections.singletonMap("tag", tag)).toString();
                final VideoParseResult result = JsonUtils.fromJson(ApiClient.post("/box/video/parse", request),
                        VideoParseResult.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The comparison is by identity, so passing the same callback object twice
                        // lets the older answer through and drops the newer one.
                        if (pending != callback) {
                            return;
                        }
                        // Cleared before calling back, so that a parse started inside the callback
                        // is not wiped.
                        pending = null;
                        if (result != null && result.rc == 0) {
                            callback.onSuccess(result);
                        } else {
                            // A null result covers a failed request, an empty body and unreadable
                            // JSON alike; a non-zero rc passes on the server's msg.
                            callback.onFailure(tag, result == null ? "no answer" : result.msg);
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the resolve under way: its callback is not called. */
    public static void cancel() {
        pending = null;
    }
}
