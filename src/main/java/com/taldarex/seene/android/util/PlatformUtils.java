/*
 * Checks the running API level, sizes a memory cache from the app's memory class, and builds
 * identifying strings from the app's package version and the build constants. The version name and
 * code both come from one package lookup that gives null when the app's own package is not found.
 * The user agent and debug strings are built on those two getters.
 */
package com.taldarex.seene.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Facts about the platform, the device and the installed app.
 */
public class PlatformUtils {

    private PlatformUtils() {
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The given fraction of the memory the platform grants this app, in bytes: 0.2 of 64 MB is
     * 13,421,772.
     */
    public static int calculateMemoryCacheSize(Context context, float fraction) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // The long factors keep the multiplication out of int overflow before the float fraction
        // is applied, and the final cast drops any fraction of a byte.
        return (int) (1024L * 1024L * memoryClass * fraction);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package yields 0, because an int version code cannot be null.
        return info != null ? info.versionCode : 0;
    }

    /**
     * The app's label and version, then the platform and device, e.g.
     * "Label/2.1 (Android 5.0; Nexus 5; en_GB)".
     */
    public static String getUserAgent(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // An empty label falls back to the package name, and spaces become hyphens so the name
        // stays a single token before the slash.
        String name = TextUtils.isEmpty(label) ? context.getPackageName() : label.toString();
        return String.format(Locale.US, "%s/%s (Android %s; %s; %s)", name.replace(' ', '-'),
                getVersionName(context), Build.VERSION.RELEASE, Build.MODEL,
                Locale.getDefault().toString());
    }

    public static String getDeviceDebugString(Context context) {
        // Locale.US keeps the %d numbers in plain ASCII digits whatever the device locale is.
        return String.format(Locale.US,
                "App version: %s (%d)\nAndroid: %s (API %d)\nDevice: %s %s (%s)\nLocale: %s",
                getVersionName(context), getVersionCode(context), Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL, Build.DEVICE,
                Locale.getDefault().toString());
    }

    public static String getDeviceDebugHtml(Context context) {
        return "\n\n\n--\n" + getDeviceDebugString(context) + "\n";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
