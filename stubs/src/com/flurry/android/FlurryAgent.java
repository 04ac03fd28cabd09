/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (com.flurry.android), which no public
 * registry serves. It sends nothing anywhere: it only keeps the settings it is given and the
 * number of events logged, so the app's analytics code runs unchanged.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private static boolean captureUncaughtExceptions = true;
    private static long continueSessionMillis = 10000;
    private static boolean logEnabled;
    private static String apiKey;
    private static String userId;
    private static int loggedEvents;

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
    }

    public static synchronized void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    /**
     * Only stored here; the real agent uses this to turn its logcat output on or off.
     */
    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    /**
     * Counts the event and drops it: nothing is sent.
     */
    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        loggedEvents++;
    }

    /**
     * How many events were logged (and dropped); not part of the real agent, read by the tests.
     */
    public static synchronized int getLoggedEventCount() {
        return loggedEvents;
    }
}
