/*
 * Handles a launch from an NFC tag. When started by an NDEF-discovered intent, it reads the first
 * record of the first message as a badge id. It then either publishes a tracking event with that
 * id or opens the timeline scenes feed, depending on a stored preference. It has no UI of its own
 * and finishes at the end of onCreate on every path.
 */
package com.taldarex.seene.android.ui.cardboard;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.NfcEvent;
import com.taldarex.seene.android.ui.util.BaseActivity;
import com.taldarex.seene.android.util.PreferenceUtils;

public class CardboardBadgeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage msg = (NdefMessage) rawMsgs[0];

            NdefRecord[] records = msg.getRecords();
            NdefRecord record = records[0];
            // The payload bytes become a String in the platform default charset, with no parsing
            // by record type.
            String badgeId = new String(record.getPayload());
            if (PreferenceUtils.isCardboardBadgeHandlerAvailable(this)) {
                eventBus.publish(EventQueue.TRACKING, NfcEvent.forCardboardBadgeDetected(badgeId));
            } else {
                startActivity(CardboardScenesFeedActivity.createIntent(FeedManager.timelineScenesFeedId(this)));
            }
        }

        // This runs whether or not the intent was an NDEF discovery, so any other action simply
        // closes the activity.
        finish();
    }

}
