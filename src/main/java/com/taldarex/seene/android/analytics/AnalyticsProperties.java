package com.taldarex.seene.android.analytics;

/**
 * Keys of the analytics services.
 */
public class AnalyticsProperties {

    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * AnalyticsModule hands these properties to FlurryAnalyticsProvider.
     */
    public String getFlurryApiKey() {
        return FLURRY_API_KEY;
    }
}
