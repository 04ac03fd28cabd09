/*
 * showLong passes the long duration to a private helper that wraps the Toast call in a Runnable
 * for runOnUiThread, which runs it at once when the caller is already on that thread.
 */
package com.taldarex.seene.android.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows toasts from any thread, on the activity's UI thread.
 */
public class Toaster {

    private Toaster() {
    }

    public static void showLong(final Activity activity, final String message) {
        show(activity, message, Toast.LENGTH_LONG);
    }

    private static void show(final Activity activity, final String message, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }
}
