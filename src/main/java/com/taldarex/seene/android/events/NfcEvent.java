/*
 * A tracking event for an NFC read. Its only factory stamps the event with the current time and
 * stores the badge id as an attribute under badge_id.
 */
package com.taldarex.seene.android.events;

/**
 * An NFC tag read by the app, such as a Cardboard viewer's badge.
 */
public final class NfcEvent extends TrackingEvent {

    public static final String KIND_CARDBOARD_BADGE_DETECTED = "cardboard_badge_detected";
    public static final String KEY_BADGE_ID = "badge_id";

    private NfcEvent(String kind, long timeStamp) {
        super(kind, timeStamp);
    }

    public static NfcEvent forCardboardBadgeDetected(String badgeId) {
        NfcEvent event = new NfcEvent(KIND_CARDBOARD_BADGE_DETECTED, System.currentTimeMillis());
        // The badge id is kept as an attribute rather than in a field of its own.
        event.put(KEY_BADGE_ID, badgeId);
        return event;
    }

    @Override
    public final String toString() {
        // kind and attributes are inherited and printed as they stand.
        return String.format("NFC Event with kind %s and attributes %s", kind, attributes);
    }
}
