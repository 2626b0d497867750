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
public final class mc {

    public interface a {
        void a(VideoParseResult result);

        void a(String tag, String msg);
    }

    /** The callback of the resolve under way; a later resolve or a() replaces or drops it. */
    private static a pending;

    public static void a(Context context, final String tag, final a callback) {
        pending = callback;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String request = new JSONObject(Collections.singletonMap("tag", tag)).toString();
                final VideoParseResult result = JsonUtils.fromJson(ApiClient.post("/box/video/parse", request),
                        VideoParseResult.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending != callback) {
                            return;
                        }
                        pending = null;
                        if (result != null && result.rc == 0) {
                            callback.a(result);
                        } else {
                            callback.a(tag, result == null ? "no answer" : result.msg);
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the resolve under way: its callback is not called. */
    public static void a() {
        pending = null;
    }
}
