/*
 * Sets up the app's static state when the process starts: the start screen preferences, the pay
 * settings with the QQ app id, and the server address that ApiClient posts to.
 */
package com.ixtatec.assistant.sdk;

import android.app.Application;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.PayConfig;
import com.ixtatec.assistant.StartScreenSettings;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        StartScreenSettings.init(this);
        PayConfig.init(this);
        ApiClient.serverUrl = getString(R.string.server_url);
    }
}
