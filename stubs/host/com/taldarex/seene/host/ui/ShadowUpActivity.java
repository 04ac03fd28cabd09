/*
 * Stands in for the device's part in Up navigation (Activity.navigateUpTo), which Robolectric
 * leaves out: it keeps no task of activities, so Up did nothing. As the device does for an up
 * target in the task, the activity finishes and the target comes to the front (started with
 * CLEAR_TOP), which the host records as the next started activity.
 */
package com.taldarex.seene.host.ui;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowUpActivity extends ShadowActivity {

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        // Always true here, unlike the device, which returns false when no instance of the target
        // is in the task.
        realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        realActivity.finish();
        return true;
    }
}
