/*
 * Serves as a pass-through entry point: it opens the timeline scenes feed and finishes at once, so
 * it never shows a screen itself.
 */
package com.taldarex.seene.android.ui.cardboard;

import android.os.Bundle;

import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.ui.util.BaseActivity;

public class CardboardLauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(CardboardScenesFeedActivity.createIntent(FeedManager.timelineScenesFeedId(this)));
        finish();
    }
}
