/*
 * Holds pay state shared across the app: the QQ wallet app id read at init, the current order id,
 * and a cached SharedPreferences named pay_settings.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtatec.assistant.sdk.R;

public final class PayConfig {

    public static String qqAppId;
    public static String orderId;
    /**
     * Null until init runs; getSettings needs it, so init must come first.
     */
    private static Context context;
    private static SharedPreferences settings;

    private PayConfig() {
    }

    /**
     * Called by the application with its context; reads the QQ wallet app id setting.
     */
    public static void init(Context appContext) {
        context = appContext;
        qqAppId = appContext.getString(R.string.qq_app_id);
    }

    public static void setOrderId(String id) {
        // PayLauncher sets this before it opens the wallet and sends it as the serial number.
        orderId = id;
    }

    /**
     * The pay settings; reload opens them anew, false returns the ones already held.
     */
    public static SharedPreferences getSettings(boolean reload) {
        // The first call opens the settings even with reload false, because none are held yet.
        if (reload || settings == null) {
            settings = context.getSharedPreferences("pay_settings", Context.MODE_PRIVATE);
        }
        return settings;
    }
}
