package com.taldarex.seene.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True while the device has a connected network.
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null. A network that is still connecting counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
