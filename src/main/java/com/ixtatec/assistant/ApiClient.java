/*
 * Sends JSON requests to the app's server by HTTP POST and returns the answer body as text, adding
 * to each request the caller and device info that CallerInfo stored. Every failure comes back as
 * null, so a caller needs only a null check. The call blocks on the network, so callers here run
 * it off the main thread, as SpreadLoader, VideoParser and LauncherActivity do.
 */
package com.ixtatec.assistant;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ApiClient {

    /**
     * The server's base address, set by the application from its settings (strings.xml server_url).
     */
    public static String serverUrl;

    private ApiClient() {
    }

    /**
     * POSTs the JSON, with the stored caller and device info, to the server; returns the answer's
     * body, or null when there is none.
     */
    public static String post(String path, String json) {
        try {
            // PayConfig.init must have run first, because opening the settings uses the context it
            // keeps.
            SharedPreferences settings = PayConfig.getSettings(false);
            // json must hold a JSON object; anything else throws JSONException and the call
            // returns null.
            JSONObject request = new JSONObject(json);
            // The stored entries default to an empty object, so a request sent before
            // CallerInfo.update still carries callInfo {} and deviceInfo {}.
            request.put(CallerInfo.CALL_INFO, new JSONObject(settings.getString(CallerInfo.CALL_INFO, "{}")));
            request.put(CallerInfo.DEVICE_INFO, new JSONObject(settings.getString(CallerInfo.DEVICE_INFO, "{}")));

            // The address is plain concatenation: a serverUrl ending in /api with the path
            // /box/spread/list gives .../api/box/spread/list.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, counts as no answer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, and the loop stops there.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // An empty 200 body gives null, not an empty string, so JsonUtils.fromJson sees the
            // same null as for a failure.
            return body.size() == 0 ? null : body.toString("UTF-8");
        } catch (IOException | JSONException e) {
            // The IOException covers connect, write and read failures; the path is logged to tell
            // the requests apart.
            LogUtil.d("<post> %s %s ", path, e.getMessage());
            return null;
        }
    }
}
