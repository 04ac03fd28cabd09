/*
 * Feed screen for one hashtag, built on BaseScenesFeedActivity. createIntent stores the hashtag,
 * the feed id derived from it and a starting position of 0 as extras. onCreate reads the hashtag
 * back to set the title. The up arrow finishes the screen; other menu items fall through to the
 * base class.
 */
package com.taldarex.seene.android.ui.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.api.Hashtag;

/**
 * Feed of the scenes tagged with one hashtag.
 */
public class HashtagScenesActivity extends BaseScenesFeedActivity {

    private Hashtag hashtag;

    public static Intent createIntent(Hashtag hashtag) {
        // Position 0 opens the feed at its first scene.
        return new Intents.Builder("hashtag.scenes.VIEW").hashtag(hashtag)
                .add("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", FeedManager.hashtagScenesFeedId(hashtag))
                .add("com.taldarex.seene.android.core.extra.POSITION", 0)
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);

        hashtag = (Hashtag) getSerializableExtra("com.taldarex.seene.android.core.extra.EXTRA_HASHTAG");
        // Without the hashtag extra the screen keeps whatever title it already had.
        if (hashtag != null) {
            setTitle(FeedManager.hashtagScenesFeedTitle(this, hashtag));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
