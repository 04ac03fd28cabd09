/*
 * Album list for a single album feed. The feed id travels in the fragment arguments and is read in
 * onAttach. It must be read there, before createPager asks the AlbumStore for that feed's pager.
 */
package com.taldarex.seene.android.ui.album;

import android.app.Activity;
import android.os.Bundle;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.persistence.AlbumStore;
import com.taldarex.seene.api.Album;

public class AlbumsFeedPagedListFragment extends AlbumsPagedListFragment {
    private String albumFeedId;

    @Inject
    AlbumStore albumStore;

    public static AlbumsFeedPagedListFragment newInstance(String albumFeedId) {
        // Starts at position 0.
        return newInstance(albumFeedId, 0);
    }

    public static AlbumsFeedPagedListFragment newInstance(String albumFeedId, int position) {
        AlbumsFeedPagedListFragment fragment = new AlbumsFeedPagedListFragment();

        Bundle args = new Bundle();
        args.putString("com.taldarex.seene.android.core.extra.ALBUM_FEED_ID", albumFeedId);
        args.putInt("com.taldarex.seene.android.core.extra.POSITION", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        // Without arguments, the id is read with getStringExtra under the same key.
        if (arguments != null) {
            albumFeedId = arguments.getString("com.taldarex.seene.android.core.extra.ALBUM_FEED_ID");
        } else {
            albumFeedId = getStringExtra("com.taldarex.seene.android.core.extra.ALBUM_FEED_ID");
        }
    }

    @Override
    protected ResourcePager<Album> createPager() {
        return albumStore.pageFeedAlbums(albumFeedId);
    }
}
