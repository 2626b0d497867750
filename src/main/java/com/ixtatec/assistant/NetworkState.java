/*
 * Answers whether the device has a connected network and whether the active network is mobile
 * data, both from ConnectivityManager's active network info.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public final class NetworkState {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and both checks read null as false.
        return manager.getActiveNetworkInfo();
    }

    /** Connected to any network. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** On mobile data. */
    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        // This check looks only at the network's type, not at isConnected.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
