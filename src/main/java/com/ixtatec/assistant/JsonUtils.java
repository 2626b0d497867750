/*
 * Parses JSON text into a given class with one shared Gson instance and turns parse errors into a
 * logged null.
 */
package com.ixtatec.assistant;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class JsonUtils {

    /**
     * Package-private so that DownloadInfoJson writes with the same instance.
     */
    static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /**
     * Returns null for a null or unreadable json, which callers read as a failure.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.d("<fromJson> %s ", e.getMessage());
            return null;
        }
    }
}
