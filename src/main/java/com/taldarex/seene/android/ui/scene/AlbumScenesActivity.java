/*
 * Shows the scenes of one album in the shared feed screen. createIntent packs the album, a feed id
 * derived from it and a start position into an intent. onCreate reads the album back to set the
 * title and a white up icon.
 */
package com.taldarex.seene.android.ui.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.api.Album;

public class AlbumScenesActivity extends BaseScenesFeedActivity {

    private Album album;

    /**
     * Opens the album at position 0, its first scene.
     */
    public static Intent createIntent(Album album) {
        return createIntent(album, 0);
    }

    public static Intent createIntent(Album album, int position) {
        return new Intents.Builder("album.scenes.VIEW").album(album)
                .add("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", FeedManager.albumScenesFeedId(album))
                .add("com.taldarex.seene.android.core.extra.POSITION", position)
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);

        // The album may be absent from the intent; the default title is then left in place.
        album = (Album) getSerializableExtra("com.taldarex.seene.android.core.extra.ALBUM");
        if (album != null) {
            setTitle(FeedManager.albumScenesFeedTitle(this, album));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up just closes this screen, returning to whatever lies beneath it on the back
                // stack.
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
