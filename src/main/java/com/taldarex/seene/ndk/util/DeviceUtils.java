/*
 * Caches, once at class load, whether this device's model reads as a Nexus 5X.
 */
package com.taldarex.seene.ndk.util;

import android.os.Build;

import java.util.Locale;

/**
 * Helper methods for Android device detection.
 */
public class DeviceUtils {

    /**
     * Lowercasing with a fixed US locale and stripping spaces lets a model such as "Nexus 5X"
     * match.
     */
    public static boolean NEXUS_5X =
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").equals("nexus5x");

    public static boolean isNexus5x() {

        return NEXUS_5X;
    }

    private DeviceUtils() {
        //no instance
        throw new AssertionError("no instances");
    }
}
