package com.taldarex.seene.android.ui.scene;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.navigation.Intents;

/**
 * The timeline: the app's start screen, the scenes feed of the active account (or of no account).
 */
public class TimelineScenesActivity extends BaseScenesFeedActivity {

    /**
     * CLEAR_TOP with SINGLE_TOP makes the timeline the one screen the user returns to.
     */
    public static Intent createIntent(Context context) {
        // The feed id is worked out when the intent is built, so it names the timeline of the
        // account active at that moment. Position 0 opens the feed at its top.
        return new Intents.Builder("timeline.scenes.VIEW")
                .add("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", FeedManager.timelineScenesFeedId(context))
                .add("com.taldarex.seene.android.core.extra.POSITION", 0)
                .toIntent()
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launcher's intent names no feed, so the active account's timeline is put in before
        // the feed activity reads the intent.
        if (getIntent().getStringExtra("com.taldarex.seene.android.core.extra.SCENE_FEED_ID") == null) {
            // Only filled in when absent, so an intent that already names a feed keeps it.
            getIntent().putExtra("com.taldarex.seene.android.core.extra.SCENE_FEED_ID",
                    FeedManager.timelineScenesFeedId(this));
        }
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_timeline);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_TIMELINE;
    }

    /**
     * A null key never matches, so nothing is invalidated for it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Another account, or none, has its own timeline.
        if (key != null && key.equals(getString(R.string.pref_key_account_chosen))) {
            // Asked after the preference changed, so the id belongs to the newly chosen account or
            // to none. It is set before the base class handles the same change.
            invalidateSceneFeedId(FeedManager.timelineScenesFeedId(this));
        }
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
